/*
 * Defines an OBD percentage command that sends "01 2C" and derives its value from a single
 * response byte.
 */
package driver.insoftdev.androiddriver.managers.service.OBDManager;

import com.github.pires.obd.commands.PercentageObdCommand;
import com.github.pires.obd.commands.engine.AbsoluteLoadCommand;

public class CommandedEGRCommand extends PercentageObdCommand {

    public CommandedEGRCommand() {
        super("01 2C");
    }

    public CommandedEGRCommand(AbsoluteLoadCommand other) {
        super(other);
    }

    @Override
    protected void performCalculations() {
        // Scales the third buffer byte from 0..255 to 0..100 with integer division, so a byte of
        // 128 gives 12800 / 255 = 50.
        percentage = buffer.get(2) * 100 / 255;
    }

    public double getRatio() {
        return percentage;
    }

    @Override
    public String getName() {
        return "Commanded EGR";
    }
}
