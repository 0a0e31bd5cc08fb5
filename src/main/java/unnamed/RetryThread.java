/*
 * Runs up to three DeploymentChecker attempts, each stored on owner.task and awaited with a 3000
 * timeout. abort() is called only when all three succeed. A failure or a cleared running flag ends
 * the loop silently, and running is reset at the end.
 */
package unnamed;

final class RetryThread extends Thread {

    private final Loader owner;

    RetryThread(Loader dl) {
        this.owner = dl;
    }

    public final void run() {
        boolean failed = false;
        for (int i = 0; i < 3; i++) {
            DeploymentChecker task = new DeploymentChecker(owner);
            owner.task = task;
            if (!owner.running) {
                failed = true;
                break;
            }
            task.start();
            task.await(3000);
            if (!owner.running) {
                failed = true;
                break;
            }
            if (!task.succeeded()) {
                failed = true;
                break;
            }
        }
        if (!failed) {
            owner.callback.abort();
        }
        owner.running = false;
    }
}
