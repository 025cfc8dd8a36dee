/*
 * Walks the installer window through its cards by calling main, then ticking boxes and clicking
 * buttons on the event thread through edt, and reading private frmMain fields with get. Tests
 * build a card folder with card, find the visible card of a CardLayout container with shown, and
 * use waitFor to poll until the background install reaches the success or error card. Install
 * tests point BackgroundWorkThread at a local FirmwareServer or at a closed port through the
 * firmwareServer system property, which closeWindows clears after each test.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the installer as main starts it, in the scratch card folder that is the working directory
 * (see the surefire configuration), always through the licence card.
 */
public class frmMainTest {

	/**
	 * Set by open; get reads from it, so open or agree must run before any get.
	 */
	frmMain frame;

	@Before
	public void emptyCard() {
		// The name check keeps delete from emptying anything but a folder named card.
		File card = new File("").getAbsoluteFile();
		assertEquals("card", card.getName());
		delete(card);
	}

	@After
	public void closeWindows() throws Exception {
		// Cleared so later tests fall back to the default server address.
		System.clearProperty(BackgroundWorkThread.FIRMWARE_SERVER_PROPERTY);
		SwingUtilities.invokeAndWait(() -> {
			for(Frame frame : Frame.getFrames()) frame.dispose();
		});
	}

	@Test
	public void licenceContinueGoesOnToTheCardCheck() throws Exception {
		open();
		// The button label follows the checkbox: Close until it is ticked, then Continue.
		AbstractButton close = get("btnAgreeClose");
		assertEquals("Close", close.getText());
		tick("chkIAgree");
		assertEquals("Continue", close.getText());
		click(close);
		assertSame(get("cardCheckPanel"), shown(frame.getContentPane()));
	}

	@Test
	public void cardCheckSelectsASupportedCamera() throws Exception {
		// The firmware equals this camera's required version, so the card check goes straight on
		// to the intro card.
		card("HERO3+ Black Edition", "HD3.11.02.00");
		agree();
		assertSame(get("introPanel"), shown(frame.getContentPane()));
		assertEquals("Hero3 Plus Black", ((JComboBox) get("cameraSelectionBox")).getSelectedItem());
		assertTrue(((AbstractButton) get("btnIntroNext")).isEnabled());
	}

	@Test
	public void cardCheckWarnings() throws Exception {
		// an extraction camera on an unsupported firmware
		card("HERO3 Black Edition", "HD3.01.00.00");
		agree();
		assertSame(get("cardCheckPanel"), shown(frame.getContentPane()));
		assertSame(get("firmwareVersionPanel"), shown(get("cardWarningPanel")));
		assertEquals("HERO3 Black Edition", ((JLabel) get("lblCameraType")).getText());
		assertEquals("HD3.01.00.00", ((JLabel) get("lblCurrentFirmware")).getText());
		assertEquals("HD3.03.03.00", ((JLabel) get("lblRequiredFirmware")).getText());
		// Passes the warning, then closes every window so the next open finds only the new one;
		// card empties the folder itself.
		continueAnyway();
		closeWindows();

		// a patched camera skips the firmware check
		card("HERO4 Silver", "HD4.01.00.00.00");
		agree();
		assertSame(get("introPanel"), shown(frame.getContentPane()));
		closeWindows();

		// an unknown camera reaches the intro card with nothing picked
		card("HERO9", "HD9.01");
		agree();
		assertSame(get("introPanel"), shown(frame.getContentPane()));
		// Index 0 is the entry that picks no camera, so Next stays disabled.
		assertEquals(0, ((JComboBox) get("cameraSelectionBox")).getSelectedIndex());
		assertFalse(((AbstractButton) get("btnIntroNext")).isEnabled());
		closeWindows();

		// no DCIM folder
		card("HERO3 Black Edition", "HD3.03.03.00");
		// DCIM is still empty here, so delete removes it.
		new File("DCIM").delete();
		agree();
		assertSame(get("directoryWarningPanel"), shown(get("cardWarningPanel")));
		closeWindows();

		// a version.txt that is not JSON, and one without a firmware version
		for(String version : new String[] {"camera type: HERO3 Black Edition", "{\"camera type\":\"HERO3 Black Edition\"}"}) {
			card("HERO3 Black Edition", "HD3.03.03.00");
			Files.writeString(new File("MISC/version.txt").toPath(), version);
			agree();
			assertSame(get("directoryWarningPanel"), shown(get("cardWarningPanel")));
			// The warning shows the card's canonical path.
			assertEquals(new File("").getCanonicalPath(), ((JLabel) get("lblDirWarningCardPath")).getText());
			closeWindows();
		}
	}

	@Test
	public void cameraChoice() throws Exception {
		// an empty folder, through "Continue anyway"
		agree();
		continueAnyway();
		JComboBox box = get("cameraSelectionBox");
		AbstractButton next = get("btnIntroNext");
		JLabel internetWarning = get("lblHero4InternetWarning");
		edt(() -> {
			// Indices 1 to 5 match the cameras' dropdownIndex, so 5 picks the one whose
			// dropdownString is checked below, a camera with a patched update, which shows the
			// internet warning.
			box.setSelectedIndex(5);
			return null;
		});
		assertEquals("Hero4 Black", ((BackgroundWorkThread) get("backgroundThread")).currentCamera.dropdownString);
		assertTrue(internetWarning.isVisible());
		assertTrue(next.isEnabled());
		edt(() -> {
			// Index 1 is a camera without a patched update, so the warning is hidden while Next
			// stays enabled.
			box.setSelectedIndex(1);
			return null;
		});
		assertFalse(internetWarning.isVisible());
		assertTrue(next.isEnabled());
		edt(() -> {
			box.setSelectedIndex(0);
			return null;
		});
		assertFalse(next.isEnabled());
	}

	@Test
	public void installExtractsTheInstallationFiles() throws Exception {
		// An extraction camera: nothing is downloaded, only the bundled archive is unpacked.
		card("HERO3+ Silver Edition", "HD3.10.02.00");
		agree();
		click(get("btnIntroNext"));
		// The install runs on its own thread, so the test polls instead of checking at once.
		waitFor("successPanel");

		assertTrue(Files.readString(new File("INSTALL/README.TXT").toPath()).contains("Hero3 Plus Silver"));
		assertEquals(100, ((JProgressBar) get("progressBar")).getValue());
		assertSame(get("extractionSuccessMessagePanel"), shown(get("successMessagePanel")));
	}

	@Test
	public void installPatchesTheDownloadedUpdate() throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress for the property.
		HttpServer server = FirmwareServer.start(new File(System.getProperty("basedir"), "../stubs/firmware"), 0);
		try {
			System.setProperty(BackgroundWorkThread.FIRMWARE_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
			card("HERO4 Black", "HD4.02.02.00.00");
			agree();
			click(get("btnIntroNext"));
			waitFor("successPanel");
		} finally {
			// Stopped in finally so the port is released even if waiting fails; the file checks
			// below need only the disk.
			server.stop(0);
		}
		// The first file comes from the downloaded archive and the second from the bundled one, so
		// both unzips must have run.
		assertTrue(Files.readString(new File("UPDATE/FIRMWARE.TXT").toPath()).contains("official Hero4 Black firmware update"));
		assertTrue(Files.readString(new File("UPDATE/SENSOR.TXT").toPath()).contains("Hero4 Black"));
		assertSame(get("patchingSuccessMessagePanel"), shown(get("successMessagePanel")));
	}

	@Test
	public void installFailureShowsTheErrorCard() throws Exception {
		// a download server that does not answer
		ServerSocket socket = new ServerSocket(0);
		// Once closed, nothing listens on the port, so the download gets a ConnectException.
		socket.close();
		System.setProperty(BackgroundWorkThread.FIRMWARE_SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
		card("HERO4 Silver", "HD4.01.02.00.00");
		agree();
		click(get("btnIntroNext"));
		waitFor("errorPanel");
		String message = ((JTextArea) get("txtExceptionMessage")).getText();
		// The text is the failing step's message, a blank line, then the exception.
		assertTrue(message, message.startsWith("Could not download the latest firmware update for your camera.\n\njava.net.ConnectException"));
		closeWindows();

		// a card where the installation files cannot be written
		card("HERO3 Black Edition", "HD3.03.03.00");
		// A plain file named INSTALL blocks the folder the bundled archive writes into; only the
		// java. prefix is checked, as the exact exception class may vary.
		Files.writeString(new File("INSTALL").toPath(), "not a folder");
		agree();
		click(get("btnIntroNext"));
		waitFor("errorPanel");
		message = ((JTextArea) get("txtExceptionMessage")).getText();
		assertTrue(message, message.startsWith("Could not copy the installation files to your memory card.\n\njava."));
	}

	/** A card folder with DCIM, MISC and a version.txt. */
	static void card(String type, String version) throws Exception {
		// Wiping first lets a test call card more than once.
		delete(new File("").getAbsoluteFile());
		new File("DCIM").mkdir();
		new File("MISC").mkdir();
		// A JSON version.txt with the two keys the card check reads.
		Files.writeString(new File("MISC/version.txt").toPath(), "{\"camera type\":\"" + type + "\",\"firmware version\":\"" + version + "\"}");
	}

	void open() throws Exception {
		frmMain.main(new String[0]);
		for(int i = 0; i < 100; i++) {
			for(Frame f : Frame.getFrames()) {
				if(f instanceof frmMain && f.isShowing()) {
					frame = (frmMain) f;
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the installer window did not open");
	}

	/** Opens the installer, ticks "I agree" and presses Continue. */
	void agree() throws Exception {
		open();
		tick("chkIAgree");
		click(get("btnAgreeClose"));
	}

	/** Ticks "Continue anyway" on a card warning and presses Continue: the intro card opens. */
	void continueAnyway() throws Exception {
		tick("chkContinueAnyway");
		click(get("btnWrongCardClose"));
		assertSame(get("introPanel"), shown(frame.getContentPane()));
	}

	void tick(String checkBox) throws Exception {
		edt(() -> {
			((AbstractButton) get(checkBox)).setSelected(true);
			return null;
		});
	}

	void waitFor(String card) throws Exception {
		// Up to 200 checks 50 ms apart, about ten seconds; each check runs on the event thread,
		// where report's updates to the window also run.
		for(int i = 0; i < 200 && edt(() -> shown(frame.getContentPane()) != get(card)); i++) Thread.sleep(50);
		assertSame(get(card), shown(frame.getContentPane()));
	}

	static void click(AbstractButton button) throws Exception {
		edt(() -> {
			button.doClick();
			return null;
		});
	}

	/** The card a CardLayout shows. */
	static Component shown(Container container) {
		// CardLayout keeps exactly one card visible, so the first visible child is the current
		// card; null if none is.
		for(Component component : container.getComponents()) {
			if(component.isVisible()) return component;
		}
		return null;
	}

	static <T> T edt(Callable<T> call) throws Exception {
		// One-element arrays carry the result and the failure out of the lambda, which can only
		// capture effectively final locals.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		// Rethrown on the test thread unwrapped; an Error from call is not caught here and reaches
		// the caller wrapped by invokeAndWait.
		if(failure[0] != null) throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			Field field = frmMain.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(frame);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Subfolders are emptied before deletion, since File.delete leaves a non-empty directory; the
	 * folder passed in is kept.
	 */
	static void delete(File folder) {
		for(File file : folder.listFiles()) {
			if(file.isDirectory()) delete(file);
			file.delete();
		}
	}
}
