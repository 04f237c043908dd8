/*
 * Pairs one OBD command with a state that starts at NEW and that callers move through the
 * ObdCommandJobState values as the command is run. executionError is a public slot where callers
 * can put a failure message.
 */
package driver.insoftdev.androiddriver.managers.service.OBDManager;

import com.github.pires.obd.commands.ObdCommand;

public class ObdCommandJob {
    private final ObdCommand command;
    private ObdCommandJobState state = ObdCommandJobState.NEW;
    public String executionError;

    public ObdCommandJob(ObdCommand command) {
        this.command = command;
    }

    public ObdCommand getCommand() {
        return command;
    }

    public ObdCommandJobState getState() {
        return state;
    }

    public void setState(ObdCommandJobState state) {
        this.state = state;
    }

    public enum ObdCommandJobState {
        NEW, RUNNING, FINISHED, EXECUTION_ERROR, NOT_SUPPORTED, BROKEN_PIPE, NO_DATA
    }
}
