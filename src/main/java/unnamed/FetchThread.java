/*
 * Fetches work for one route on its own thread. It looks up the route whose id equals the given
 * index, then runs up to three Worker attempts with that route's name and code, each awaited with
 * a 3000 timeout. complete() is called when the owner is inactive, when no route matches, or when
 * every attempt succeeds, and finish() is called when the owner is cancelled. A failed attempt or
 * a cleared running flag ends the loop with no callback, and running is set to false at the end.
 */
package unnamed;

public final class FetchThread extends Thread {

    private final Loader owner;
    private final int index;

    public FetchThread(Loader loader, int index) {
        owner = loader;
        this.index = index;
    }

    public final void run() {
        boolean failed = false;
        if (owner.active) {
            if (!owner.cancelled) {
                // find the route whose id matches the requested index
                Route route = null;
                if (owner.routes != null) {
                    int r;
                    // The linear scan stops at the first id match. r equal to the array length
                    // means no match, which leaves route null.
                    for (r = 0; r < owner.routes.length && owner.routes[r].id != index; r++) {
                    }
                    if (r != owner.routes.length) {
                        route = owner.routes[r];
                    }
                }
                if (route != null) {
                    for (int i = 0; i < 3; i++) {
                        Worker task = new Worker(owner, route.name, route.code);
                        // Each worker is stored on owner.task before it starts, so the owner holds
                        // the attempt in progress.
                        owner.task = task;
                        if (!owner.running) {
                            failed = true;
                            break;
                        }
                        task.start();
                        task.await(3000);
                        // running is checked again after the wait because it may have been cleared
                        // while the worker ran.
                        if (!owner.running) {
                            failed = true;
                            break;
                        }
                        if (task.succeeded()) {
                            continue;
                        }
                        failed = true;
                        break;
                    }
                    if (!failed) {
                        owner.callback.complete();
                    }
                } else {
                    owner.callback.complete();
                }
            } else {
                owner.callback.finish();
            }
        } else {
            owner.callback.complete();
        }
        owner.running = false;
    }
}
