import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

/**
 * Does the installation for frmMain on a thread of its own, into the working directory (the
 * memory card's root), and reports every step to its observers on the Swing event thread.
 */
public class BackgroundWorkThread extends Observable implements Runnable {

	/**
	 * Base address of the camera maker's firmware download server. The system property of this
	 * name points it elsewhere, e.g. at the stand-in in stubs/.
	 */
	public static final String FIRMWARE_SERVER_PROPERTY = "firmwareServer";
	public static final String DEFAULT_FIRMWARE_SERVER = "https://gopro.com/firmware";

	List<Camera> cameraList = new ArrayList<Camera>();
	Camera currentCamera;
	String statusMessage;
	// 0 to 100
	int progress;
	// -1 failed, 0 not started, 2 downloading, 3 writing the update, 4 writing the installer's
	// files, 6 finished
	int state;
	Exception lastException;
	String lastExceptionMessage;

	public BackgroundWorkThread() {
		// dropdownIndex runs 1 to 5; index 0 of the box is left for no camera.
		cameraList.add(new Camera("HERO3 Black Edition", "Hero3 Black", 1, "HD3.03.03.00", "hero3black", false));
		cameraList.add(new Camera("HERO3+ Silver Edition", "Hero3 Plus Silver", 2, "HD3.10.02.00", "hero3plussilver", false));
		cameraList.add(new Camera("HERO3+ Black Edition", "Hero3 Plus Black", 3, "HD3.11.02.00", "hero3plusblack", false));
		cameraList.add(new Camera("HERO4 Silver", "Hero4 Silver", 4, "HD4.01.02.00.00", "hero4silver", true));
		cameraList.add(new Camera("HERO4 Black", "Hero4 Black", 5, "HD4.02.02.00.00", "hero4black", true));
	}

	/**
	 * Returns at once; the work runs on a new thread.
	 */
	public void doFirmwareUpdate() {
		new Thread(this).start();
	}

	public void run() {
		// step moves on before each stage, so a failure is reported with the stage it happened in.
		// A null currentCamera fails here, under the first message.
		String step = "Could not start the installation.";
		try {
			if(currentCamera.isPatchedUpdate()) {
				step = "Could not download the latest firmware update for your camera.";
				report(2, 10, "Downloading the latest firmware update...");
				URL url = new URL(System.getProperty(FIRMWARE_SERVER_PROPERTY, DEFAULT_FIRMWARE_SERVER) + "/" + currentCamera.archiveName + "/UPDATE.zip");
				InputStream in = url.openStream();
				// The whole download is read before anything is written, so a failed download
				// leaves the card untouched.
				byte[] update = in.readAllBytes();
				in.close();
				
				step = "Could not copy the firmware update to your memory card.";
				report(3, 40, "Copying the firmware update to your memory card...");
				unzip(new ByteArrayInputStream(update));
			}
			// For a patched update these files modify the update just written.
			step = "Could not copy the installation files to your memory card.";
			report(4, 70, "Copying the installation files to your memory card...");
			unzip(BackgroundWorkThread.class.getResourceAsStream("/install/" + currentCamera.archiveName + ".zip"));
			
			report(6, 100, "Done.");
		} catch (Exception e) {
			e.printStackTrace();
			lastException = e;
			lastExceptionMessage = step;
			// progress stays where the last step left it.
			report(-1, progress, "Failed.");
		}
	}

	/**
	 * Writes every file of the archive into the working directory, over any file already there.
	 */
	private void unzip(InputStream archive) throws IOException {
		ZipInputStream zip = new ZipInputStream(archive);
		ZipEntry entry;
		while((entry = zip.getNextEntry()) != null) {
			File file = new File(entry.getName());
			if(entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			if(file.getParentFile() != null) file.getParentFile().mkdirs();
			// Copies only the current entry: the zip stream ends each entry separately and stays
			// open for the next.
			Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		zip.close();
	}

	private void report(int newState, int newProgress, String message) {
		state = newState;
		progress = newProgress;
		statusMessage = message;
		try {
			// Blocks this thread until the observers have run, so they read the fields of this
			// step, not the next.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					setChanged();
					notifyObservers();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
