/*
 * Animator listener for the welcome-back fade-in; all four callbacks are empty, so attaching it
 * changes nothing.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.animation.Animator

class WelcomeBackFadeInListener () : Animator.AnimatorListener{
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {}

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
