/*
 * Drives the settings window through its public main in a live Swing session, with a card folder
 * as working directory that emptyCard wipes before each test. Tests seed settings.txt and
 * alt_offset.txt with write, call open to wait for the window, then read private fields and call
 * private methods by reflection. A class-wide security manager turns System.exit into a
 * SecurityException only while clickSave has set trapExit, recording the status in exitStatus so a
 * test can tell whether Save ended the program. closeWindows disposes the frames after each test.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the settings editor as main starts it, in the scratch card folder that is the working
 * directory (see the surefire configuration).
 */
public class frmSettingsTest {

	/**
	 * Status of the last trapped System.exit, or null when none happened since emptyCard reset it;
	 * a null after Save means the window stayed open.
	 */
	static Integer exitStatus;
	// Only while Save is pressed: setDefaultCloseOperation asks the same question.
	static boolean trapExit;

	@BeforeClass
	public static void trapExit() {
		// The empty checkPermission allows every other check, so only checkExit changes behaviour
		// while this manager is installed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}
			public void checkExit(int status) {
				// With the trap off the check returns normally and the exit is allowed.
				if(!trapExit) return;
				exitStatus = status;
				// Throwing is what keeps the JVM alive; the exception leaves the Save handler and
				// reaches clickSave as the cause of an InvocationTargetException.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	@Before
	public void emptyCard() {
		// An empty path made absolute is the working directory; the name check keeps delete from
		// emptying any folder not named card.
		File card = new File("").getAbsoluteFile();
		assertEquals("card", card.getName());
		// Only the contents go, so the folder itself stays the working directory.
		delete(card);
		exitStatus = null;
	}

	@After
	public void closeWindows() throws Exception {
		// open skips frames that are not showing, so windows disposed here cannot be picked up by
		// the next test.
		SwingUtilities.invokeAndWait(() -> {
			for(Frame frame : Frame.getFrames()) frame.dispose();
		});
	}

	@Test
	public void openShowsParsedValuesDefaultsAndCustom() throws Exception {
		// The commented altitude line, upper-case key and spaces around the equals sign test that
		// comments are skipped and keys are matched regardless of case, since Meters is expected;
		// alt_filter=12 is a number, so its combo shows Custom.
		write("settings.txt", "; altitude=none is a comment\r\nALTITUDE = Meters\r\nTemperature=F\r\naccel=XYZ\r\n"
				+ "gps_speed=km/h\r\nmin_sub_delay=20000\r\nalt_filter=12\r\naccel_filter=HI\r\n");
		write("alt_offset.txt", "1500\r\n");
		frmSettings frame = open();

		assertEquals("Meters", selected(frame, "comboAltType"));
		assertEquals("F", selected(frame, "comboTempType"));
		assertEquals("XYZ Only", selected(frame, "comboAccelType"));
		assertEquals("km/h", selected(frame, "comboSpeed"));
		assertEquals("Custom", selected(frame, "comboAltFilter"));
		assertEquals("High", selected(frame, "comboAccelFilter"));
		assertEquals(1500, ((JSpinner) get(frame, "spinnerOffset")).getValue());
		// keys the file does not set keep their defaults
		assertEquals("Miles", selected(frame, "comboDist"));
		assertEquals("Yes", selected(frame, "comboGPX"));
		assertEquals("Both", selected(frame, "comboSpeedType"));
		// Although the file sets min_sub_delay=20000, min_delta is expected to stay at 150.
		assertEquals(150, ((Settings) get(frame, "mySettings")).min_delta);
	}

	@Test
	public void saveWritesBothFilesKeepsAdvancedValuesAndExits() throws Exception {
		// These keys have no control in the window; the test checks that Save writes them back
		// unchanged.
		write("settings.txt", "gps_lag=2500\r\nid_pins=yes\r\ngps_rate=10\r\nspeed_window=30\r\nalt_filter=12\r\n");
		frmSettings frame = open();
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox) get(frame, "comboTempType")).setSelectedIndex(1);
			((JSpinner) get(frame, "spinnerOffset")).setValue(-12);
		});
		clickSave(frame);

		// exitStatus is an Integer, so the expected value is boxed too; 0 means Save ended the
		// program normally.
		assertEquals(Integer.valueOf(0), exitStatus);
		String settings = read("settings.txt");
		assertTrue(settings.startsWith(";\r\n; It is recommended"));
		// Each line is matched with the line breaks around it, so only a whole line counts;
		// altitude=ft is written even though the file never set altitude.
		for(String line : new String[] {"temperature=c", "gps_lag=2500", "id_pins=yes", "gps_rate=10", "speed_window=30", "alt_filter=12", "altitude=ft"}) {
			assertTrue(line, settings.contains("\r\n" + line + "\r\n"));
		}
		// alt_offset.txt holds just the number, with no line break.
		assertEquals("-12", read("alt_offset.txt"));
	}

	@Test
	public void saveErrorShowsTheExceptionAndStaysOpen() throws Exception {
		// A folder where settings.txt should be cannot be written, even by root.
		new File("settings.txt").mkdir();
		frmSettings frame = open();
		clickSave(frame);

		assertNull(exitStatus);
		JLabel message = get(frame, "lblErrorMessage");
		assertTrue(message.isShowing());
		// The label text is also the assertion message, so a failure shows what was displayed.
		assertTrue(message.getText(), message.getText().contains("java.io.FileNotFoundException: settings.txt"));
		assertTrue(frame.isShowing());
	}

	@Test
	public void valueRules() throws Exception {
		frmSettings frame = open();
		Settings settings = get(frame, "mySettings");

		// filter words and numbers
		Method filter = frmSettings.class.getDeclaredMethod("parseFilterSetting", String.class);
		filter.setAccessible(true);
		// Parallel to codes: off, lo, med and hi give 0, -1, -2 and -3; 0 and 250 are kept as
		// numbers; 251 and the unknown word max both give -1.
		String[] words = {"off", "lo", "med", "hi", "0", "250", "251", "max"};
		int[] codes = {0, -1, -2, -3, 0, 250, -1, -1};
		for(int i = 0; i < words.length; i++) {
			assertEquals(words[i], codes[i], filter.invoke(frame, words[i]));
		}

		// gps_rate takes only the allowed rates, anything else is 25
		Method parse = frmSettings.class.getDeclaredMethod("parseSetting", String.class, String.class);
		parse.setAccessible(true);
		String[] rates = {"20", "3", "30", "-1"};
		int[] taken = {20, 25, 25, 25};
		for(int i = 0; i < rates.length; i++) {
			// parseSetting stores into the window's mySettings, the same object as settings, so
			// each call overwrites gps_rate before it is checked.
			parse.invoke(frame, "gps_rate", rates[i]);
			assertEquals(rates[i], taken[i], settings.gps_rate);
		}

		// advanced keys are left out at their defaults, and a custom filter is written as its number
		String[] optional = {"accel_places=", "min_sub_delay=", "gps_dist_places=", "gps_lag=", "gps_hw_lag=", "id_pins=", "speed_window="};
		for(String key : optional) assertFalse(key, settings.setString().contains(key));
		// Each field is moved off its default so that setString must now write the matching key.
		settings.accel_dec = 1;
		settings.min_delta = 100;
		settings.gps_dist_dec = 1;
		settings.gps_lag = 0;
		settings.gps_hw_lag = 5;
		settings.id_pins = true;
		settings.speed_window = 7;
		settings.alt_filter = 5;
		for(String key : optional) assertTrue(key, settings.setString().contains(key));
		assertTrue(settings.setString().contains("alt_filter=5\r\n"));
	}

	/**
	 * main may return before the window shows; polling 100 times at 100 ms allows about ten
	 * seconds.
	 */
	static frmSettings open() throws Exception {
		frmSettings.main(new String[0]);
		for(int i = 0; i < 100; i++) {
			for(Frame frame : Frame.getFrames()) {
				if(frame instanceof frmSettings && frame.isShowing()) return (frmSettings) frame;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the settings window did not open");
	}

	static void clickSave(frmSettings frame) throws Exception {
		// Cleared in finally, so an exit outside Save is never trapped even if the click fails.
		trapExit = true;
		try {
			// When Save calls System.exit, the trap's exception propagates out of this Runnable
			// and invokeAndWait wraps it; when Save fails and stays open, the call returns
			// normally.
			SwingUtilities.invokeAndWait(() -> find(frame.getContentPane(), "Save").doClick());
		} catch (InvocationTargetException e) {
			// System.exit, caught by the trap
			assertTrue(e.getCause() instanceof SecurityException);
		} finally {
			trapExit = false;
		}
	}

	/**
	 * Depth-first, returning the first button whose text matches exactly, or null.
	 */
	static AbstractButton find(Container container, String text) {
		for(Component component : container.getComponents()) {
			if(component instanceof AbstractButton && ((AbstractButton) component).getText().equals(text)) return (AbstractButton) component;
			if(component instanceof Container) {
				AbstractButton button = find((Container) component, text);
				if(button != null) return button;
			}
		}
		return null;
	}

	static Object selected(frmSettings frame, String combo) {
		return ((JComboBox) get(frame, combo)).getSelectedItem();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void write(String name, String text) throws Exception {
		Files.writeString(new File(name).toPath(), text);
	}

	static String read(String name) throws Exception {
		return Files.readString(new File(name).toPath());
	}

	/**
	 * A subfolder is emptied before it is deleted, since File.delete leaves a non-empty directory
	 * in place; the folder passed in is kept.
	 */
	static void delete(File folder) {
		for(File file : folder.listFiles()) {
			if(file.isDirectory()) delete(file);
			file.delete();
		}
	}
}
