/*
 * Pooled nodes of a route graph, each holding a point list and coordinates loaded by id and scored
 * against the shared origin and target heading in NodePool. obtain pops a node from the free stack
 * or allocates one, fills it and sizes its child array. addChild and removeChild keep reference
 * counts and the shared open stack in step. A node whose count drops to zero releases its own
 * children and returns to the pool. computeBest and tryLink rate segments, or the join to a
 * following node, and keep the highest score in bestScore, bestIndex and bestAngle.
 */
package unnamed;

public final class RouteNode {
    public PointList points = new PointList();
    public Coords coords = new Coords();
    public boolean closed = false;
    public RouteNode[] children = null;
    public int bestScore = -1;
    public int bestIndex = -1;
    public int bestAngle = Integer.MAX_VALUE;
    public boolean hasTurn = false;
    public boolean hasBonus = false;
    public int cost = Integer.MAX_VALUE;
    /**
     * Counts the parents whose children array holds this node. recycle pools a node only when this
     * is at zero or below.
     */
    public byte refCount = 0;
    public int depth = 0;
    public int length = 0;

    private RouteNode() {
    }

    final void clearRefs() {
        this.children = null;
        this.points = null;
        this.coords = null;
    }

    /**
     * Pops from NodePool.free, whose used slots are 1 to freeCount because pushes pre-increment. A
     * load result other than 1 sends the node back to the pool and returns null.
     */
    public static RouteNode obtain(int n) {
        RouteNode node;
        if (NodePool.freeCount > 0) {
            node = NodePool.free[NodePool.freeCount];
            NodePool.free[NodePool.freeCount] = null;
            --NodePool.freeCount;
        } else {
            node = new RouteNode();
        }
        if (NodePool.builder.loadPoints(n, node.points) != 1) {
            node.recycle();
            return null;
        }
        if (NodePool.builder.loadCoords(n, node.coords) != 1) {
            node.recycle();
            return null;
        }
        PointList pointList = node.points;
        int n2 = 0;
        for (int i = 0; i < pointList.count; ++i) {
            if (!pointList.marked[i]) continue;
            ++n2;
        }
        int n3 = n2;
        // Sized by the number of marked points with a floor of 3, so 5 marked give 5 slots and 1
        // marked gives 3. An old array that is big enough is reused after clearing.
        if (node.children == null || n3 > node.children.length) {
            node.children = new RouteNode[Math.max(n3, 3)];
        } else {
            for (int i = 0; i < node.children.length; ++i) {
                node.children[i] = null;
            }
        }
        node.length = Cost.measure(node.coords);
        return node;
    }

    public final void recycle() {
        if (this.refCount <= 0) {
            if (this.coords != null) {
                this.coords.reset();
            }
            // Pushes at the pre-incremented index to match the pop in obtain. The coords are
            // reset, but the points are left for the next load to overwrite.
            NodePool.free[++NodePool.freeCount] = this;
            this.refCount = 0;
        }
    }

    /**
     * A child whose direction equals an existing child's counts as already present and returns
     * true without being added, while false means no slot was empty. Otherwise the first empty
     * slot takes the child and its count rises, and bl also pushes it onto NodePool.open.
     */
    public final boolean addChild(RouteNode child, boolean bl) {
        int n = -1;
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] == null) {
                if (n != -1) continue;
                n = i;
                continue;
            }
            if (this.children[i].points.direction != child.points.direction) continue;
            return true;
        }
        if (n == -1) {
            return false;
        }
        this.children[n] = child;
        child.refCount = (byte)(child.refCount + 1);
        if (bl) {
            NodePool.open[++NodePool.openCount] = child;
        }
        return true;
    }

    /**
     * Returns the removed child even when it was recycled, and null for a bad index or an empty
     * slot.
     */
    public final RouteNode removeChild(int n) {
        if (n < 0 || n >= this.children.length || this.children[n] == null) {
            return null;
        }
        RouteNode child = this.children[n];
        this.children[n] = null;
        child.refCount = (byte)(child.refCount - 1);
        if (child.refCount <= 0) {
            int n2;
            // Finds the first open entry with the same direction and moves the last entry into its
            // place, which keeps the stack packed.
            for (n2 = 0; n2 <= NodePool.openCount && (NodePool.open[n2] == null || NodePool.open[n2].points.direction != child.points.direction); ++n2) {
            }
            if (n2 <= NodePool.openCount) {
                NodePool.open[n2] = NodePool.open[NodePool.openCount];
                NodePool.open[NodePool.openCount] = null;
                --NodePool.openCount;
            }
            // Grandchildren are released recursively before this child goes back to the pool.
            for (n2 = 0; n2 < child.children.length; ++n2) {
                if (child.children[n2] == null) continue;
                child.removeChild(n2);
            }
            child.recycle();
        }
        return child;
    }

    public final void computeBest() {
        this.bestScore = -1;
        this.bestIndex = -1;
        // Tracks the running distance along the route. It starts at cost going forward, or at cost
        // plus length going backward, and moves by each segment length, so n and n2 are the
        // distances at a segment's two ends.
        int n = this.cost;
        if (this.points.direction < 0) {
            n += this.length;
        }
        for (int i = 0; i < this.coords.count - 1; ++i) {
            int n2;
            int n3 = Geometry.distance(this.coords.xs[i], this.coords.ys[i], this.coords.xs[i + 1], this.coords.ys[i + 1]);
            n2 = this.points.direction > 0 ? n + n3 : n - n3;
            int n4 = Geometry.squaredDistance(NodePool.origin[0], NodePool.origin[1], this.coords.xs[i], this.coords.ys[i], this.coords.xs[i + 1], this.coords.ys[i + 1]);
            if (n4 <= 4900) {
                int n5 = RouteNode.distanceScore(n4);
                int n6 = this.points.direction > 0 ? Geometry.bearing(this.coords.xs[i], this.coords.ys[i], this.coords.xs[i + 1], this.coords.ys[i + 1]) : Geometry.bearing(this.coords.xs[i + 1], this.coords.ys[i + 1], this.coords.xs[i], this.coords.ys[i]);
                int n7 = 0;
                if (NodePool.targetAngle > -1) {
                    n7 = RouteNode.angleScore(Geometry.angleDiff(n6, NodePool.targetAngle));
                }
                int n8 = this.hasTurn ? 1000 : 0;
                int n9 = this.hasBonus ? NodePool.bonusValue : 0;
                int n10 = 0;
                // The corridor bonus needs a turn plus an end inside 0 to corridorSize, or ends of
                // opposite sign, e.g. n = -5 and n2 = 12 give a product of -60.
                if (this.hasTurn && (n >= 0 && n <= NodePool.corridorSize || n2 >= 0 && n2 <= NodePool.corridorSize || (long) n * n2 <= 0)) {
                    n10 += 10000;
                }
                // weighted mix of proximity, heading match and corridor bonus
                int n11 = (n5 * 20 + n7 * 45 + n10 * 10) / 100 + n9 + n8;
                // Proximity 10000, heading 5625 and no corridor give (200000 + 253125) / 100 =
                // 4531 plus the bonuses. The comparison is strict, so the first of equal scores
                // wins.
                if (n11 > this.bestScore) {
                    this.bestScore = n11;
                    this.bestIndex = i;
                    this.bestAngle = n6;
                }
            }
            n = n2;
        }
    }

    /**
     * Scores the join at this node's exit end, which is the last point going forward and the first
     * going backward. It wins only over a better score than what computeBest already stored. Both
     * nodes need at least two coordinates.
     */
    public final boolean tryLink(RouteNode next) {
        long n;
        if (this.points.direction > 0) {
            n = Geometry.squaredPointDistance(NodePool.origin[0], NodePool.origin[1], this.coords.xs[this.coords.count - 1], this.coords.ys[this.coords.count - 1]);
        } else {
            n = Geometry.squaredPointDistance(NodePool.origin[0], NodePool.origin[1], this.coords.xs[0], this.coords.ys[0]);
        }
        if (n > 4900L) {
            return false;
        }
        int n2 = RouteNode.distanceScore((int) n);
        int n3 = 0;
        int n4 = Integer.MIN_VALUE;
        if (NodePool.targetAngle > -1) {
            int n5 = this.points.direction > 0 ? Geometry.bearing(this.coords.xs[this.coords.count - 2], this.coords.ys[this.coords.count - 2], this.coords.xs[this.coords.count - 1], this.coords.ys[this.coords.count - 1]) : Geometry.bearing(this.coords.xs[1], this.coords.ys[1], this.coords.xs[0], this.coords.ys[0]);
            int n6 = next.points.direction > 0 ? Geometry.bearing(next.coords.xs[0], next.coords.ys[0], next.coords.xs[1], next.coords.ys[1]) : Geometry.bearing(next.coords.xs[next.coords.count - 1], next.coords.ys[next.coords.count - 1], next.coords.xs[next.coords.count - 2], next.coords.ys[next.coords.count - 2]);
            // Heading credit of 9850 is given when the target is closer to the next bearing than
            // the exit bearing is (for gaps under 180), or farther (otherwise). bestAngle then
            // becomes the target, else Integer.MIN_VALUE.
            int n7 = Geometry.angleGap(n5, n6);
            if (n7 < 180) {
                if (Geometry.angleGap(NodePool.targetAngle, n6) < n7) {
                    n4 = NodePool.targetAngle;
                }
            } else if (Geometry.angleGap(NodePool.targetAngle, n6) > n7) {
                n4 = NodePool.targetAngle;
            }
            if (n4 != Integer.MIN_VALUE) {
                n3 += 9850;
            }
        }
        int n8 = this.hasTurn ? 1000 : 0;
        int n9 = this.hasBonus ? NodePool.bonusValue : 0;
        int n10 = 0;
        // Here the corridor test uses the distance at the node's far end, which is cost plus
        // length.
        if (this.hasTurn && this.cost + this.length <= NodePool.corridorSize) {
            n10 += 10000;
        }
        int n11 = (n2 * 20 + n3 * 45 + n10 * 10) / 100 + n9 + n8;
        if (n11 > this.bestScore) {
            this.bestScore = n11;
            this.bestIndex = this.points.direction > 0 ? this.coords.count - 2 : 0;
            this.bestAngle = n4;
            return true;
        }
        return false;
    }

    /**
     * Falls off linearly from 10000 at 0 to 0 at maxDist, e.g. maxDist 100 and n 25 give 7500.
     */
    public static int distanceScore(int n) {
        if (n >= NodePool.maxDist) {
            return 0;
        }
        return 10000 - n * 10000 / NodePool.maxDist;
    }

    /**
     * Returns 0 from 60 upward, and otherwise a squared curve. For example, 30 gives n2 = 7500 and
     * a result of 5625, while 0 gives 10000.
     */
    public static int angleScore(int n) {
        if (n >= 60) {
            return 0;
        }
        int n2 = 10000 - n * n * 10000 / 3600;
        return n2 * n2 / 10000;
    }
}
