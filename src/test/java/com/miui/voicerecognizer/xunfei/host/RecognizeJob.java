/*
 * Drives one recognition session end to end in this process. run parses the options, and
 * setUpPlatform fakes the microphone, contacts and location provider. bind creates the manifest's
 * recognition service and waits for its engine, locate feeds one location fix, and listen talks to
 * the service's binder through a Client that records every callback. The platform is faked before
 * the service exists, and the fix comes only after the service has started. MSC.received() is read
 * both to see the engine initialise and to print what the cloud got.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import com.iflytek.msc.MSC;
import com.miui.voicerecognizer.common.location.AddressInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run recognize AUDIO REPLY [--stop-ms N | --cancel-ms N] [--contacts "A,B"] [--location LAT,LON,CITY,STREET]:
 * binds the recognition service the manifest declares and listens through its binder as
 * android.speech.SpeechRecognizer does. AUDIO (16 kHz mono 16-bit PCM or WAV) is the microphone,
 * in real time, then silence; REPLY is the cloud's answer ("-" for none); the contacts and the
 * location are what the platform's providers hold. Prints each callback, then what the cloud got.
 */
public class RecognizeJob {
	/** What the client saw: one line per callback; done once results or an error came. */
	public static final class Client extends IRecognitionListener.Stub {
		/**
		 * Read by run after listen returns, to see whether anything followed the "(cancel)"
		 * marker.
		 */
		public final List<String> events = new ArrayList<>();
		/**
		 * Set by onError or onResults and polled by listen's loop. It is volatile so the loop sees
		 * a write made from a callback.
		 */
		volatile boolean done;
		public volatile Bundle results;
		/**
		 * Stays -1 unless onError ran.
		 */
		public volatile int error = -1;

		/**
		 * Volume values waiting to be printed. They pile up between other callbacks and come out
		 * together as one line.
		 */
		private final StringBuilder rms = new StringBuilder();

		/**
		 * Synchronized with onRmsChanged. A pending run of values, such as "rmsChanged 2 5 8", is
		 * printed just before the next event and is never split by it.
		 */
		synchronized void print(String line) {
			if (rms.length() > 0) {
				System.out.println("rmsChanged" + rms);
				rms.setLength(0);
			}
			events.add(line);
			System.out.println(line);
		}

		public void onReadyForSpeech(Bundle params) { print("readyForSpeech"); }
		public void onBeginningOfSpeech() { print("beginningOfSpeech"); }
		/**
		 * Only the integer part is kept: 4.7 is recorded as 4.
		 */
		public synchronized void onRmsChanged(float value) { rms.append(' ').append((int) value); }
		public void onBufferReceived(byte[] buffer) { print("bufferReceived " + buffer.length); }
		public void onEndOfSpeech() { print("endOfSpeech"); }
		public void onError(int code) { error = code; print("error " + code); done = true; }
		public void onResults(Bundle b) { results = b; print("results " + describe(b)); done = true; }
		public void onPartialResults(Bundle results) { print("partialResults " + describe(results)); }
		public void onSegmentResults(Bundle results) { print("segmentResults"); }
		public void onEndOfSegmentedSession() { print("endOfSegmentedSession"); }
		public void onLanguageDetection(Bundle results) { print("languageDetection"); }
		public void onEvent(int type, Bundle params) { print("event " + type); }
	}

	public static void run(String[] args) throws Exception {
		String audio = args[0];
		String reply = args[1];
		long stopMs = -1, cancelMs = -1;
		String contacts = null, location = null;
		// Options come in name-value pairs starting at the third argument. A trailing name without
		// a value is ignored, and an unknown name stops the job. For "--stop-ms 1500", stopMs
		// becomes 1500.
		for (int i = 2; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--stop-ms": stopMs = Long.parseLong(args[i + 1]); break;
				case "--cancel-ms": cancelMs = Long.parseLong(args[i + 1]); break;
				case "--contacts": contacts = args[i + 1]; break;
				case "--location": location = args[i + 1]; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		// "-" is passed on as an empty value and any other reply as its absolute path, so the path
		// resolves the same wherever it is read.
		System.setProperty(MSC.REPLY_PROPERTY, reply.equals("-") ? "" : new File(reply).getAbsolutePath());
		// The platform is faked before the service is created, so everything the service looks for
		// at start-up is already in place.
		setUpPlatform(readPcm(new File(audio)), contacts == null ? new String[0] : contacts.split(","));

		IRecognitionService service = bind();
		// The fix is simulated only after bind has waited for the engine, so listeners registered
		// by then receive it.
		if (location != null) {
			locate(location.split(",", 4));
		}
		Client client = listen(service, stopMs, cancelMs);
		// The last event is "(cancel)" only if no callback came after listen printed that marker.
		if (cancelMs >= 0) {
			System.out.println(client.events.isEmpty() || !client.events.get(client.events.size() - 1).equals("(cancel)")
					? "callbacks came after the cancel" : "no callback after the cancel");
		}
		System.out.println("cloud received:");
		System.out.print(MSC.received());
	}

	/** The microphone plays the PCM in real time, then silence; the contacts provider holds the names. */
	public static void setUpPlatform(byte[] pcm, String[] contactNames) {
		Application app = RuntimeEnvironment.getApplication();
		// HostPermissionChecker answers its checks from these grants.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int position;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Sleeps as long as the requested bytes last at 16 kHz mono 16-bit, which is
					// 32 bytes per millisecond: 3200 bytes take 100 ms.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					// An interrupted read reports no bytes.
					return 0;
				}
				// Past the end of the audio n is 0. The buffer is filled with zeros and size is
				// still returned, so the microphone never ends and plays silence after the audio.
				int n = Math.max(0, Math.min(size, pcm.length - position));
				System.arraycopy(pcm, position, data, offset, n);
				Arrays.fill(data, offset + n, offset + size, (byte) 0);
				position += n;
				return size;
			}
		});
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Every query gets one row per name, in the first column, whatever its URI or
				// selection.
				MatrixCursor cursor = new MatrixCursor(projection);
				for (String name : contactNames) {
					cursor.addRow(new Object[] { name });
				}
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Enabling the network provider lets the app ask it for a fix; locate later delivers one
		// through it.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Finds the service by the manifest's RecognitionService filter, creates it and binds it. */
	public static IRecognitionService bind() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
		if (found.isEmpty()) {
			throw new IllegalStateException("no service declares " + RecognitionService.SERVICE_INTERFACE);
		}
		// Only the first matching service is used.
		String name = found.get(0).serviceInfo.name;
		System.out.println("bound " + name);
		// split with limit -1 gives one more part than there are "init: " markers. The count
		// therefore rises by one when the engine reports another init.
		int inits = MSC.received().split("init: ", -1).length;
		try {
			Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
			// onBind is called directly, as the system would call it when a client binds.
			IRecognitionService binder = IRecognitionService.Stub.asInterface(service.onBind(intent));
			// The engine initialises on its own thread; a client connects once that is done.
			for (int i = 0; i < 500 && MSC.received().split("init: ", -1).length == inits; i++) {
				idle(10);
			}
			idle(300);
			return binder;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The location provider gives one fix, which the geocoder resolves to CITY and STREET. */
	public static void locate(String[] parts) {
		// parts holds at most four items because run splits with limit 4, so the street may
		// contain commas: "1.5,2.5,Town,Main St, North" gives the street "Main St, North".
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(Double.parseDouble(parts[0]));
		fix.setLongitude(Double.parseDouble(parts[1]));
		fix.setTime(System.currentTimeMillis());
		Address address = new Address(Locale.getDefault());
		address.setLocality(parts[2]);
		address.setThoroughfare(parts[3]);
		// Cleared first, so the geocoder returns exactly this address for every lookup.
		HostGeocoder.ADDRESSES.clear();
		HostGeocoder.ADDRESSES.add(address);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).simulateLocation(fix);
		// Gives the main looper time to deliver the fix to listeners.
		idle(300);
	}

	/** Starts listening; stops or cancels after the given time; waits for the end of the session. */
	public static Client listen(IRecognitionService service, long stopMs, long cancelMs) throws Exception {
		Client client = new Client();
		// The source carries this process's uid and the app's package, so HostPermissionChecker
		// checks the app's own grants.
		AttributionSource source = new AttributionSource.Builder(Process.myUid())
				.setPackageName(RuntimeEnvironment.getApplication().getPackageName()).build();
		service.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), client, source);
		long start = System.currentTimeMillis();
		boolean acted = false;
		// Polls in rounds of idle(20) for at most 30 s of wall time.
		while (System.currentTimeMillis() - start < 30000) {
			long elapsed = System.currentTimeMillis() - start;
			// acted lets only one of stop and cancel happen, and only once. If both are given, the
			// one whose time passes first acts, and stop wins a tie.
			if (!acted && stopMs >= 0 && elapsed >= stopMs) {
				acted = true;
				client.print("(stop)");
				service.stopListening(client);
			}
			if (!acted && cancelMs >= 0 && elapsed >= cancelMs) {
				acted = true;
				client.print("(cancel)");
				service.cancel(client, false);
				// After a cancel the loop ends whether or not the session is done. The 3 s wait
				// gives any late callback the chance to appear after the marker.
				idle(3000);
				break;
			}
			// After a stop the loop keeps going until results or an error arrive or the 30 s run
			// out.
			if (client.done) {
				break;
			}
			idle(20);
		}
		// Runs the last callbacks still queued on the main looper before the client is returned.
		idle(300);
		return client;
	}

	/** Runs the main looper's work for about ms milliseconds. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs the looper at least once, even for ms 0. The 10 ms sleeps let the
		// service's threads run between passes.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	static String describe(Bundle b) {
		StringBuilder out = new StringBuilder("focus=" + b.getString("focus"));
		// Lists every non-null instance field of the result's class and its superclasses, one per
		// line, such as "text = hello". A field that reflection may not read from here prints "?".
		Object result = b.getSerializable("android.speech.extra.RESULTS");
		out.append("\n  result: ").append(result == null ? "null" : result.getClass().getSimpleName());
		if (result != null) {
			for (Class<?> c = result.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					try {
						Object value = f.get(result);
						if (value != null) {
							out.append("\n    ").append(f.getName()).append(" = ").append(value);
						}
					} catch (IllegalAccessException e) {
						out.append("\n    ").append(f.getName()).append(" = ?");
					}
				}
			}
		}
		// The typed getParcelable checks the class. Each missing part of the address prints as
		// "null".
		AddressInfo address = b.getParcelable("address", AddressInfo.class);
		out.append("\n  address: ");
		if (address == null) {
			out.append("null");
		} else {
			out.append("location=").append(address.mLocation == null ? "null"
					: address.mLocation.getLatitude() + "," + address.mLocation.getLongitude());
			out.append(" locality=").append(address.mAddress == null ? "null" : address.mAddress.getLocality());
			out.append(" thoroughfare=").append(address.mAddress == null ? "null" : address.mAddress.getThoroughfare());
			out.append(" provider=").append(address.mProvider);
		}
		return out.toString();
	}

	/** 16-bit mono PCM from a raw file, or the data chunk of a WAV. */
	public static byte[] readPcm(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Anything shorter than 12 bytes, or not starting with RIFF, is taken as raw PCM as it
		// stands.
		if (bytes.length < 12 || !new String(bytes, 0, 4, "US-ASCII").equals("RIFF")) {
			return bytes;
		}
		// Chunks start after the 12-byte RIFF header. Each has a 4-byte id and a 4-byte
		// little-endian size.
		for (int p = 12; p + 8 <= bytes.length; ) {
			int size = (bytes[p + 4] & 0xff) | (bytes[p + 5] & 0xff) << 8 | (bytes[p + 6] & 0xff) << 16 | (bytes[p + 7] & 0xff) << 24;
			if (new String(bytes, p, 4, "US-ASCII").equals("data")) {
				// A data chunk whose size runs past the end is cut at the end of the file.
				return Arrays.copyOfRange(bytes, p + 8, Math.min(bytes.length, p + 8 + size));
			}
			// Odd-sized chunks are followed by one pad byte. A 16-byte "fmt " chunk at 12 moves p
			// to 36, so a data chunk there yields the bytes from 44 on.
			p += 8 + size + (size & 1);
		}
		throw new IllegalArgumentException("no data chunk in " + file);
	}
}
