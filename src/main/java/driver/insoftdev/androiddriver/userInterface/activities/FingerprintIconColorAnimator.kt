/*
 * Redraws the login screen's fingerprint icon on each animation frame, using the animator's
 * current Int value as its colour; non-Int values make the cast throw.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.animation.ValueAnimator
import driver.insoftdev.androiddriver.R

class FingerprintIconColorAnimator (private val activity: LoginActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator){
        activity.self.welcomeBackFingerprint.setIcon(R.string.fa_fingerprint_solid, 100,  animator.animatedValue as Int, 2)
    }
}
