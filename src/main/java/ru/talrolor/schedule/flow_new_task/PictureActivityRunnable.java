/*
 * Clears the shared picture state, then has the owner's activity finish through its not-supported
 * path.
 */
package ru.talrolor.schedule.flow_new_task;

public final class PictureActivityRunnable
        implements Runnable {
    public final PictureActivity.PictureActivityCallback owner;

    public PictureActivityRunnable(PictureActivity.PictureActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PictureActivity.clearPicture();
        owner.activity.finishNotSupported();
    }
}
