/*
 * Plays enter and exit motions on a RelativeLayout and tracks how many are running. The R variants
 * use property animators, which change the view's real translationY and rotation. The others use
 * RotateAnimation, which changes only how the view is drawn. Each variant has an overload that
 * delays the start by a given number of milliseconds, and every animation registers a listener
 * that raises the shared animationCount on start and lowers it on end.
 */
package com.eldero.sunred.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

public class AnimationUtils {

    /**
     * Shared across all calls and never reset in this class. It rises by one per animation started
     * and falls by one per animation ended, so it is above zero while one is running.
     */
    public static int animationCount = 0;

    public static void rotateOutAnimationR(RelativeLayout layout) {
        // Slides the layout down by its current height while spinning it a full turn
        // counter-clockwise, both over 500 ms. A layout that has not been measured yet has height
        // 0, so it only spins.
        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight());
        ObjectAnimator rotation = ObjectAnimator.ofFloat(layout, "rotation", -360f);
        rotation.setDuration(500);
        translation.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, translation);
        animatorSet.setTarget(layout);
        animatorSet.addListener(new MyAnimatorListener());
        animatorSet.start();
    }

    public static void rotateInAnimationR(RelativeLayout layout) {
        // Animates translationY and rotation from their current values back to 0, which undoes
        // rotateOutAnimationR.
        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY", 0);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(layout, "rotation", 0f);
        rotation.setDuration(500);
        translation.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, translation);
        animatorSet.setTarget(layout);
        animatorSet.addListener(new MyAnimatorListener());
        animatorSet.start();
    }

    public static void rotateOutAnimationR(RelativeLayout layout,int offset) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight());
        ObjectAnimator rotation = ObjectAnimator.ofFloat(layout, "rotation", -360f);
        rotation.setDuration(500);
        translation.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, translation);
        animatorSet.setTarget(layout);
        // offset is the delay in milliseconds before the set begins.
        animatorSet.setStartDelay(offset);
        animatorSet.addListener(new MyAnimatorListener());
        animatorSet.start();
    }

    public static void rotateInAnimationR(RelativeLayout layout,int offset) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY", 0);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(layout, "rotation", 0f);
        rotation.setDuration(500);
        translation.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, translation);
        animatorSet.setTarget(layout);
        animatorSet.setStartDelay(offset);
        animatorSet.addListener(new MyAnimatorListener());
        animatorSet.start();
    }

    public static void rotateOutAnimation(RelativeLayout layout) {
        // Rotates 180 degrees counter-clockwise about a pivot at the horizontal centre of the
        // bottom edge, so the layout swings over that point. Fill-after keeps the final frame
        // drawn, but the layout's real position and touch area do not move.
        RotateAnimation animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new MyAnimationListener());
        layout.startAnimation(animation);
    }

    public static void rotateInAnimation(RelativeLayout layout) {
        // Swings back from -180 to 0 degrees around the same bottom-centre pivot.
        RotateAnimation animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new MyAnimationListener());
        layout.startAnimation(animation);
    }

    public static void rotateOutAnimation(RelativeLayout layout,int offset) {
        RotateAnimation animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        // offset is the start offset in milliseconds.
        animation.setStartOffset(offset);
        animation.setAnimationListener(new MyAnimationListener());
        layout.startAnimation(animation);
    }

    public static void rotateInAnimation(RelativeLayout layout,int offset) {
        RotateAnimation animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setStartOffset(offset);
        animation.setAnimationListener(new MyAnimationListener());
        layout.startAnimation(animation);
    }

    /**
     * Counts property-animator runs in animationCount. A cancelled animator also reports its end,
     * so cancellation needs no separate handling to keep the count balanced.
     */
    static class MyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            animationCount++;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animationCount--;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Counts RotateAnimation runs the same way; repeats leave the count unchanged.
     */
    static class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            animationCount++;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationCount--;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
