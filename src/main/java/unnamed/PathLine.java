/*
 * Keeps a list of points (xs, ys and count from Coords) that can be rotated in place about a pivot
 * in fixed-point arithmetic, or walked as a polyline. walk feeds each segment to a
 * ScrollController for clipping and passes the visible endpoints to a PathVisitor; direction sets
 * the order in which the points are visited.
 */
package unnamed;

final class PathLine extends Coords {
	/**
	 * Trace with pivot (10,10), no shift, cos 512 and sin 0, for the point (12,10): baseX =
	 * 10240+512 = 10752; 10752 + 2*512 = 11776, and 11776>>9 gives 23.
	 */
	final void rotate(int pivotX, int pivotY, int cos, int sin, int shiftX, int shiftY) {
		if (count <= 0) {
			return;
		}

		long cosValue = cos;
		long sinValue = sin;
		// fixed-point base position, rounded by the added half unit
		long baseX = (long) (pivotX - shiftX << 10) + 512L;
		long baseY = (long) (pivotY - shiftY << 10) + 512L;

		for (int index = 0; index < count; ++index) {
			long dx = (long) xs[index] - pivotX;
			long dy = (long) ys[index] - pivotY;
			xs[index] = (int) (baseX + dx * cosValue - dy * sinValue >> 9);
			ys[index] = (int) (baseY + dx * sinValue + dy * cosValue >> 9);
		}

	}

	/**
	 * Fewer than two points return 0 without touching the controller. The first point is a move,
	 * and each later point draws a segment; when clipToBounds returns false, the segment's
	 * endpoints go to the visitor, and a blocked start point first resets the visitor. Only the
	 * final point in walk order is marked as last.
	 */
	final int walk(ScrollController controller, PathVisitor visitor) {
		if (count <= 1) {
			return 0;
		}
		int remaining = count;
		int step;
		int index;
		int lastIndex;
		if (direction < 0) {
			step = -1;
			index = remaining - 1;
			lastIndex = 0;
		} else {
			step = 1;
			index = 0;
			lastIndex = remaining - 1;
		}

		controller.moveTo(xs[index], ys[index], false);

		while (--remaining > 0) {
			index += step;
			controller.moveTo(xs[index], ys[index], true);
			if (!controller.clipToBounds()) {
				if (visitor.isBlocked(controller.startX, controller.startY)) {
					visitor.reset();
					visitor.markPoint(controller.startX, controller.startY, false);
				}

				visitor.markPoint(controller.endX, controller.endY, index == lastIndex);
			}
		}

		return controller.computeOutcode();
	}

	final void setDirection(int value) {
		direction = value;
	}

	PathLine() {
		new PointList();
		direction = 0;
	}

	int direction;
}
