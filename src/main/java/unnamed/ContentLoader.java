/*
 * Loads two kinds of request records through the engine's request queue and reports each result to
 * a LoadListener. startLoad checks a request: a type 15 AppRecord needs a nonzero entryCount and a
 * type 16 TaskRecord needs a nonzero pending count. It then stores the listener and request, can
 * show a progress text through owner, sets loading and submits the request. The queue calls back
 * through onMessage, which parses code 24 replies into the pending AppRecord and code 25 replies
 * into the TaskRecord, or through onError, which builds a failure text unless Initializer.handle
 * takes the error. While loading is set, startLoad rejects any new request; a completed or failed
 * reply clears it, and so does cancelDownload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ContentLoader extends Content implements MessageListener, CancelListener {
	private LoadListener listener;
	private BinaryRecord pendingRequest;
	public boolean showProgress;
	boolean loading;

	public ContentLoader(int id, GameContext context) {
		super(652, context);
		listener = null;
		showProgress = true;
		loading = false;
	}

	public final void onPause() {
	}

	/**
	 * Wire layout: a count byte, then all section headers (kind byte, int value, short long-count,
	 * short object-count, 9 bytes each), then for each section in turn its longs followed by its
	 * EntryRecords.
	 */
	private void parseResponse(byte[] data) {
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		// Four ints per section, starting at section*4: kind, value, long count and object count.
		// The eight slots fit the two sections allowed.
		int[] header = new int[8];

		try {
			// at most two sections are read
			byte sectionCount;
			// A negative count byte makes both loops skip, so the listener receives the record
			// with no section data filled in.
			if ((sectionCount = stream.readByte()) > 2) {
				sectionCount = 2;
			}

			int section;
			int base;
			for (section = 0; section < sectionCount; ++section) {
				base = section * 4;
				header[base] = stream.readByte();
				header[base + 1] = stream.readInt();
				// The counts are signed shorts; a negative count reads no items but is still
				// stored in the record's count array.
				header[base + 2] = stream.readShort();
				header[base + 3] = stream.readShort();
			}

			for (section = 0; section < sectionCount; ++section) {
				base = section * 4;
				byte kind = (byte) header[base];
				((AppRecord) pendingRequest).kinds[section] = kind;
				int value = header[base + 1];
				switch (kind) {
					case 1:
						((AppRecord) pendingRequest).values[section] = value;
						break;
					case 2:
						((AppRecord) pendingRequest).values[section] = value;
				}

				int longCount = header[base + 2];
				((AppRecord) pendingRequest).longCounts[section] = longCount;

				for (int item = 0; item < longCount; ++item) {
					// Each long is read before the kind switch, so a section of any other kind
					// still consumes its longs and the offset of the data after it stays correct.
					long entry = stream.readLong();
					switch (kind) {
						case 1:
							// Kind 1 items go to longs1 and kind 2 items to longs2; the array is
							// created only while it is null, so a later section with the same kind
							// writes into the existing array from index 0.
							if (((AppRecord) pendingRequest).longs1 == null) {
								((AppRecord) pendingRequest).longs1 = new long[longCount];
							}

							((AppRecord) pendingRequest).longs1[item] = entry;
							break;
						case 2:
							if (((AppRecord) pendingRequest).longs2 == null) {
								((AppRecord) pendingRequest).longs2 = new long[longCount];
							}

							((AppRecord) pendingRequest).longs2[item] = entry;
					}
				}

				int objCount = header[base + 3];
				((AppRecord) pendingRequest).objCounts[section] = objCount;

				for (int item = 0; item < objCount; ++item) {
					switch (kind) {
						case 1:
							if (((AppRecord) pendingRequest).objs1 == null) {
								((AppRecord) pendingRequest).objs1 = new EntryRecord[objCount];
							}

							((AppRecord) pendingRequest).objs1[item] = new EntryRecord();
							((AppRecord) pendingRequest).objs1[item].readFrom(stream, false);
							break;
						case 2:
							if (((AppRecord) pendingRequest).objs2 == null) {
								((AppRecord) pendingRequest).objs2 = new EntryRecord[objCount];
							}

							((AppRecord) pendingRequest).objs2[item] = new EntryRecord();
							((AppRecord) pendingRequest).objs2[item].readFrom(stream, false);
					}
				}
			}

			// loading is cleared before the callback, so a listener that starts another load from
			// complete is not rejected as busy.
			loading = false;
			// pendingRequest is still set here; onMessage clears it after this method returns.
			listener.complete(pendingRequest);
		} catch (Exception e) {
			// Any read or cast error ends the load and is reported with an empty message.
			loading = false;
			listener.fail("");
		}

	}

	/**
	 * Does nothing when loadListener is null. Otherwise every rejection is reported through
	 * loadListener.fail before any field is stored, so the current listener and request stay
	 * untouched. Example: a type 16 task with pendingA, pendingB and pendingC all 0 fails with
	 * string 42, and nothing is submitted.
	 */
	public final void startLoad(BinaryRecord request, LoadListener loadListener, boolean withProgress) {
		if (loadListener != null) {
			if (request == null) {
				// A null request and a load that is already running both fail with the same string
				// 46.
				loadListener.fail(StringTable.get(46));
			} else if (loading) {
				loadListener.fail(StringTable.get(46));
			} else {
				boolean valid = true;
				// The casts assume that type id 15 is an AppRecord and type id 16 is a TaskRecord;
				// any other object with these ids throws ClassCastException out of this method.
				if (request.getTypeId() == 15) {
					if (((AppRecord) request).entryCount == 0) {
						loadListener.fail(StringTable.format(40, "<app_name>", ServerParams.appName));
						valid = false;
					}
				} else if (request.getTypeId() == 16) {
					TaskRecord task = (TaskRecord) request;
					if (task.pendingA == 0 && task.pendingC == 0 && task.pendingB == 0) {
						loadListener.fail(StringTable.format(42, "<app_name>", ServerParams.appName));
						valid = false;
					}
				}

				// A valid request of any other type id is stored along with its listener but is
				// not submitted, and loading is not set.
				if (valid) {
					listener = loadListener;
					pendingRequest = request;
					showProgress = withProgress;
					// Only a positive entryCount is submitted; a negative one passes the zero
					// check above but goes no further.
					if (request.getTypeId() == 15 && ((AppRecord) pendingRequest).entryCount > 0) {
						if (withProgress) {
							owner.show(this, StringTable.get(159));
						}

						loading = true;
						((Engine) owner).getRequestQueue()
								.submit((AppRecord) pendingRequest, this, withProgress ? 50 : 10);
					} else if (request.getTypeId() == 16) {
						if (showProgress) {
							// The progress text follows the first positive count in the order B,
							// A, C. Example: pendingA 3 with pendingB 1 shows string 157.
							if (((TaskRecord) pendingRequest).pendingB > 0) {
								owner.show(this, StringTable.get(157));
							} else if (((TaskRecord) pendingRequest).pendingA > 0) {
								owner.show(this, StringTable.get(156));
							} else if (((TaskRecord) pendingRequest).pendingC > 0) {
								owner.show(this, StringTable.get(158));
							}
						}

						loading = true;
						((Engine) owner).getRequestQueue()
								.submit((TaskRecord) pendingRequest, this, withProgress ? 50 : 10);
					}
				}

			}
		}
	}

	/**
	 * Only requests of type 16 or 15 get a message built here. For any other type, notify stays
	 * true and the listener receives fail with a null message.
	 */
	public final void onError(Message request, byte code, String detail) {
		boolean notify = true;
		String message = null;
		if (request.getType() == 16) {
			// When Initializer.handle returns true, it has taken over the error: the listener is
			// not told and loading stays set.
			if (Initializer.handle(code, request, this)) {
				notify = false;
			} else {
				owner.setBusy(false);
				// Codes -98, -97, -96 and -95 map to fixed strings with the app name substituted;
				// any other code gets its text from Initializer.messageFor with the detail.
				switch (code) {
					case -98:
						switch (request.getType()) {
							case 15:
								message = StringTable.format(41, "<app_name>", ServerParams.appName);
								break;
							case 16:
								message = StringTable.format(43, "<app_name>", ServerParams.appName);
						}
						break;
					case -97:
						message = StringTable.format(45, "<app_name>", ServerParams.appName);
						break;
					case -96:
						message = StringTable.get(78);
						break;
					case -95:
						switch (request.getType()) {
							case 15:
								message = StringTable.format(40, "<app_name>", ServerParams.appName);
								break;
							case 16:
								message = StringTable.format(42, "<app_name>", ServerParams.appName);
						}
						break;
					default:
						message = Initializer.messageFor(code, detail);
				}
			}
		} else if (request.getType() == 15) {
			if (Initializer.handle(code, request, this)) {
				notify = false;
			} else {
				owner.setBusy(false);
				message = Initializer.messageFor(code, detail);
			}
		}

		if (notify) {
			// The request and the loading flag are cleared before fail, so the listener may start
			// a new load from inside the callback.
			pendingRequest = null;
			loading = false;
			listener.fail(message);
			pendingRequest = null;
		}

	}

	/**
	 * Code 24 is parsed into pendingRequest, not into the request passed in; code 25 completes the
	 * passed request itself as a TaskRecord. Any other code calls no listener method and only
	 * clears pendingRequest.
	 */
	public final void onMessage(Message request, byte code, byte[] data) {
		DataInputStream stream;
		byte resultCount;
		switch (code) {
			case 24:
				parseResponse(data);
				break;
			case 25:
				// Result longs are read only when pendingB is at least 1. A count byte of 0 or
				// less leaves resultLongs unchanged, and a read error is swallowed, so complete
				// still runs with the longs read up to that point.
				if (((TaskRecord) request).pendingB >= 1) {
					stream = new DataInputStream(new ByteArrayInputStream(data));

					try {
						if ((resultCount = stream.readByte()) > 0) {
							((TaskRecord) request).resultLongs = new long[resultCount];

							for (int index = 0; index < resultCount; ++index) {
								((TaskRecord) request).resultLongs[index] = stream.readLong();
							}
						}
					} catch (Exception e) {
					}
				}

				loading = false;
				listener.complete((BinaryRecord) request);
		}

		// This runs after the listener callbacks of both cases above.
		pendingRequest = null;
	}

	public final void onCancel() {
	}

	public final void onComplete(Message request) {
	}

	/**
	 * The listener is not told about the cancel. loading is cleared even when no request was
	 * pending, so the next startLoad call is accepted.
	 */
	public final void cancelDownload(boolean force) {
		if (pendingRequest != null) {
			((Engine) owner).getRequestQueue().cancel(pendingRequest);
			pendingRequest = null;
		}

		loading = false;
		owner.setBusy(true);
		owner.setProgressVisible(false);
	}
}
