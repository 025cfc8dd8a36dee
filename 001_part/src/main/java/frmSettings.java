/*
 * Builds a fixed-size Swing form that loads subtitle and sensor settings from settings.txt and a
 * ground offset from alt_offset.txt, lets the user change them, and writes both files back on
 * Save. The constructor lays out every control, then calls loadSettings, which sets defaults,
 * applies settings.txt line by line through readSettingsFile, parseSetting and the numeric and
 * filter parsers, reads the offset, and copies everything into the controls with settingsToUi.
 * Save runs the reverse path: uiToSettings copies the controls into the same Settings object, then
 * saveSettings writes the two files and exits. Every step shares that one mySettings object. Any
 * error goes to showError, which swaps the CardLayout to an error card whose only exit is Close.
 */
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class frmSettings extends JFrame {

	private JPanel contentPane;
	
	/**
	 * The content pane holds two cards: the settings form and the error page. showError switches
	 * to the error card, and nothing in this class switches back, so after an error the form is no
	 * longer reachable.
	 */
	private CardLayout cardLayout;
	/**
	 * The single Settings instance that is read and written in both directions. Fields with no
	 * control (decimal places, delays, lags, rates, id_pins and the like) keep whatever
	 * loadSettings gave them, because uiToSettings never touches them.
	 */
	private Settings mySettings;
	/**
	 * The red label on the error card. showError replaces its placeholder text with the exception.
	 */
	private JLabel lblErrorMessage;
	/**
	 * Most combos are read and written by selected index, so each model's string order must match
	 * the index mapping in both settingsToUi and uiToSettings. Reordering one list without
	 * changing both switches would swap saved values.
	 */
	private JComboBox comboCSV;
	private JComboBox comboGBar;
	private JComboBox comboAccelType;
	private JComboBox comboTempType;
	private JComboBox comboAltType;
	private JSpinner spinnerOffset;
	private JComboBox comboSpeed;
	private JComboBox comboDist;
	private JComboBox comboHeading;
	private JComboBox comboAltFilter;
	private JComboBox comboAccelFilter;
	private JComboBox comboGPX;
	private JComboBox comboGlide;
	private JComboBox comboSpeedType;
	private JComboBox comboHaptics;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the Swing event thread. A failure in the constructor is
		// only printed, and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frmSettings frame = new frmSettings();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public frmSettings() {
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(frmSettings.class.getResource("/resource/Hand-e-Made_SQ.PNG")));
		setTitle("Alti-Force Sensor Pack - Settings");
		// Closing the window exits without writing anything; only the Save button writes files.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 476, 887);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		cardLayout = new CardLayout(0, 0);
		contentPane.setLayout(cardLayout);
		
		JPanel settingsPanel = new JPanel();
		// Because this is the first card added, CardLayout shows it at start. Its name is not
		// looked up anywhere else.
		contentPane.add(settingsPanel, "name_129525540669188");
		// With a null layout, each child is placed only by its setBounds call, so moving a control
		// means editing its pixel coordinates.
		settingsPanel.setLayout(null);
		
		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnSaveClicked();
			}
		});
		btnSave.setBounds(36, 783, 389, 44);
		settingsPanel.add(btnSave);
		
		JLabel lblSubtitleSettings = new JLabel("Subtitle settings");
		lblSubtitleSettings.setFont(new Font("Dialog", Font.BOLD, 18));
		lblSubtitleSettings.setBounds(12, 0, 278, 33);
		settingsPanel.add(lblSubtitleSettings);
		
		// The four group panels stack at y 45, 201, 357 and 618, each 12 pixels below the one
		// above: 45+144+12=201, 201+144+12=357, 357+249+12=618.
		JPanel altitudePanel = new JPanel();
		altitudePanel.setBorder(new TitledBorder(new LineBorder(new Color(150, 150, 150)), "Altitude", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		altitudePanel.setBounds(36, 45, 389, 144);
		settingsPanel.add(altitudePanel);
		altitudePanel.setLayout(null);
		
		JLabel lblAltitudeDisplay = new JLabel("Altitude display:");
		lblAltitudeDisplay.setBounds(12, 35, 129, 15);
		altitudePanel.add(lblAltitudeDisplay);
		
		comboAltType = new JComboBox();
		comboAltType.setBounds(277, 30, 100, 24);
		altitudePanel.add(comboAltType);
		comboAltType.setBackground(Color.WHITE);
		// Index 0-3 maps to ALT_HIDDEN, ALT_FEET, ALT_METERS and ALT_BOTH in both conversion
		// methods.
		comboAltType.setModel(new DefaultComboBoxModel(new String[] {"None", "Feet", "Meters", "Both"}));
		
		JLabel lblGroundOffsetft = new JLabel("Ground offset (ft MSL):");
		lblGroundOffsetft.setBounds(12, 70, 165, 15);
		altitudePanel.add(lblGroundOffsetft);
		
		spinnerOffset = new JSpinner();
		spinnerOffset.setBounds(277, 65, 100, 25);
		altitudePanel.add(spinnerOffset);
		// The spinner model is built from int arguments, so its value is an Integer, ranging from
		// -2000 to 36000 in steps of 1. uiToSettings relies on this when it casts the value.
		spinnerOffset.setModel(new SpinnerNumberModel(0, -2000, 36000, 1));
		
		JLabel lblAltitudeFiltering = new JLabel("Smoothing:");
		lblAltitudeFiltering.setBounds(12, 105, 94, 15);
		altitudePanel.add(lblAltitudeFiltering);
		
		comboAltFilter = new JComboBox();
		// Starts with four fixed entries. setFilterComboValue replaces this model with a
		// five-entry one ending in Custom when a positive filter number was read from the file.
		comboAltFilter.setModel(new DefaultComboBoxModel(new String[] {"None", "Low", "Medium", "High"}));
		comboAltFilter.setBackground(Color.WHITE);
		comboAltFilter.setBounds(277, 100, 100, 24);
		altitudePanel.add(comboAltFilter);
		
		JPanel accelerationPanel = new JPanel();
		accelerationPanel.setLayout(null);
		accelerationPanel.setBorder(new TitledBorder(new LineBorder(new Color(150, 150, 150)), "Acceleration", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		accelerationPanel.setBounds(36, 201, 389, 144);
		settingsPanel.add(accelerationPanel);
		
		JLabel lblGforceDisplay = new JLabel("G-force display:");
		lblGforceDisplay.setBounds(12, 35, 165, 15);
		accelerationPanel.add(lblGforceDisplay);
		
		comboAccelType = new JComboBox();
		comboAccelType.setBounds(277, 30, 100, 24);
		accelerationPanel.add(comboAccelType);
		comboAccelType.setBackground(Color.WHITE);
		// The index order differs from the constant names: 0 maps to ACCEL_HIDDEN, 1 "XYZ Only" to
		// ACCEL_AXISONLY, 2 "Total only" to ACCEL_COMPACT, and 3 "Full" to ACCEL_SHOWN.
		comboAccelType.setModel(new DefaultComboBoxModel(new String[] {"None", "XYZ Only", "Total only", "Full"}));
		
		JLabel lblGbarDisplay = new JLabel("G-bar display:");
		lblGbarDisplay.setBounds(12, 70, 165, 15);
		accelerationPanel.add(lblGbarDisplay);
		
		comboGBar = new JComboBox();
		comboGBar.setBounds(277, 65, 100, 24);
		accelerationPanel.add(comboGBar);
		// For No/Yes combos, settingsToUi selects index 1 for true and 0 for false. uiToSettings
		// instead compares the selected text with "Yes", so both the order and the exact spelling
		// matter.
		comboGBar.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboGBar.setBackground(Color.WHITE);
		
		JLabel lblGforceFiltering = new JLabel("Smoothing:");
		lblGforceFiltering.setBounds(12, 105, 94, 15);
		accelerationPanel.add(lblGforceFiltering);
		
		comboAccelFilter = new JComboBox();
		comboAccelFilter.setModel(new DefaultComboBoxModel(new String[] {"None", "Low", "Medium", "High"}));
		comboAccelFilter.setBackground(Color.WHITE);
		comboAccelFilter.setBounds(277, 100, 100, 24);
		accelerationPanel.add(comboAccelFilter);
		
		JPanel otherSettingsPanel = new JPanel();
		otherSettingsPanel.setLayout(null);
		otherSettingsPanel.setBorder(new TitledBorder(new LineBorder(new Color(150, 150, 150)), "Other Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		otherSettingsPanel.setBounds(36, 618, 389, 144);
		settingsPanel.add(otherSettingsPanel);
		
		JLabel lblTemperatureDisplay = new JLabel("Temperature display:");
		lblTemperatureDisplay.setBounds(12, 35, 165, 15);
		otherSettingsPanel.add(lblTemperatureDisplay);
		
		comboTempType = new JComboBox();
		comboTempType.setBounds(277, 30, 100, 24);
		otherSettingsPanel.add(comboTempType);
		comboTempType.setBackground(Color.WHITE);
		comboTempType.setModel(new DefaultComboBoxModel(new String[] {"None", "C", "F"}));
		
		JLabel lblSaveCsvFile = new JLabel("Save CSV data file:");
		lblSaveCsvFile.setBounds(12, 70, 165, 15);
		otherSettingsPanel.add(lblSaveCsvFile);
		
		comboCSV = new JComboBox();
		comboCSV.setBounds(277, 65, 100, 24);
		otherSettingsPanel.add(comboCSV);
		comboCSV.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboCSV.setBackground(Color.WHITE);
		
		JLabel lblHapticsifEquipped = new JLabel("Haptics (if equipped):");
		lblHapticsifEquipped.setBounds(12, 105, 165, 15);
		otherSettingsPanel.add(lblHapticsifEquipped);
		
		comboHaptics = new JComboBox();
		comboHaptics.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboHaptics.setBackground(Color.WHITE);
		comboHaptics.setBounds(277, 100, 100, 24);
		otherSettingsPanel.add(comboHaptics);
		
		JPanel gpsPanel = new JPanel();
		gpsPanel.setLayout(null);
		// This panel is taller (249) to fit six rows at y 30, 65, 100, 135, 170 and 205. The
		// controls are added out of visual order, but each is positioned only by its bounds.
		gpsPanel.setBorder(new TitledBorder(new LineBorder(new Color(150, 150, 150)), "Alti-Force GPS (Hero4 only)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		gpsPanel.setBounds(36, 357, 389, 249);
		settingsPanel.add(gpsPanel);
		
		JLabel lblGroundSpeedDisplay = new JLabel("Speed display:");
		lblGroundSpeedDisplay.setBounds(12, 35, 165, 15);
		gpsPanel.add(lblGroundSpeedDisplay);
		
		comboSpeed = new JComboBox();
		comboSpeed.setModel(new DefaultComboBoxModel(new String[] {"None", "MPH", "km/h"}));
		comboSpeed.setBackground(Color.WHITE);
		comboSpeed.setBounds(277, 30, 100, 24);
		gpsPanel.add(comboSpeed);
		
		comboDist = new JComboBox();
		comboDist.setModel(new DefaultComboBoxModel(new String[] {"None", "Miles", "km"}));
		comboDist.setBackground(Color.WHITE);
		comboDist.setBounds(277, 65, 100, 24);
		gpsPanel.add(comboDist);
		
		JLabel lblDistanceDisplay = new JLabel("Distance display:");
		lblDistanceDisplay.setBounds(12, 70, 165, 15);
		gpsPanel.add(lblDistanceDisplay);
		
		comboHeading = new JComboBox();
		comboHeading.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboHeading.setBackground(Color.WHITE);
		comboHeading.setBounds(277, 100, 100, 24);
		gpsPanel.add(comboHeading);
		
		JLabel lblBearingDisplay = new JLabel("Heading display (mobile app only):");
		lblBearingDisplay.setBounds(12, 105, 245, 15);
		gpsPanel.add(lblBearingDisplay);
		
		comboGPX = new JComboBox();
		comboGPX.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboGPX.setBackground(Color.WHITE);
		comboGPX.setBounds(277, 205, 100, 24);
		gpsPanel.add(comboGPX);
		
		JLabel lblSaveGpsTrack = new JLabel("Save GPS track:");
		lblSaveGpsTrack.setBounds(12, 210, 165, 15);
		gpsPanel.add(lblSaveGpsTrack);
		
		JLabel lblSpeedType = new JLabel("Speed type (hardware GPS only):");
		lblSpeedType.setBounds(12, 175, 245, 15);
		gpsPanel.add(lblSpeedType);
		
		comboSpeedType = new JComboBox();
		// Index 0-2 maps to GPS_SPEED_TYPE_HORIZ, GPS_SPEED_TYPE_VERT and GPS_SPEED_TYPE_BOTH in
		// both conversion methods.
		comboSpeedType.setModel(new DefaultComboBoxModel(new String[] {"Horizontal", "Vertical", "Both"}));
		comboSpeedType.setBackground(Color.WHITE);
		comboSpeedType.setBounds(277, 170, 100, 24);
		gpsPanel.add(comboSpeedType);
		
		JLabel lblGlideDisplay = new JLabel("Glide display (hardware GPS only):");
		lblGlideDisplay.setBounds(12, 140, 245, 15);
		gpsPanel.add(lblGlideDisplay);
		
		comboGlide = new JComboBox();
		comboGlide.setModel(new DefaultComboBoxModel(new String[] {"No", "Yes"}));
		comboGlide.setBackground(Color.WHITE);
		comboGlide.setBounds(277, 135, 100, 24);
		gpsPanel.add(comboGlide);
		
		JPanel errorPanel = new JPanel();
		// The error card is shown only through showError, by this name.
		contentPane.add(errorPanel, "errorPanel");
		errorPanel.setLayout(null);
		
		JLabel lblSomethingWentWrong = new JLabel("Something went wrong...");
		lblSomethingWentWrong.setFont(new Font("Dialog", Font.BOLD, 18));
		lblSomethingWentWrong.setBounds(12, 12, 278, 33);
		errorPanel.add(lblSomethingWentWrong);
		
		lblErrorMessage = new JLabel("errorMessage");
		lblErrorMessage.setForeground(Color.RED);
		lblErrorMessage.setBounds(12, 57, 384, 200);
		errorPanel.add(lblErrorMessage);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Leaves the program without saving anything.
				System.exit(0);
			}
		});
		btnClose.setBounds(12, 713, 384, 44);
		errorPanel.add(btnClose);
		
		JLabel lblPleaseContactSupport = new JLabel("<html>If you do not know what this means, please contact Technical Support at the following phone number:<br><br>\n(555) 555-0100<br>\n12PM - 1AM (Pacific Time)");
		lblPleaseContactSupport.setBounds(12, 323, 384, 178);
		errorPanel.add(lblPleaseContactSupport);
		// Runs last because settingsToUi writes into every combo and the spinner, and showError
		// needs lblErrorMessage. All of these are assigned above, so calling it earlier would
		// dereference null fields.
		loadSettings();
	}
	/**
	 * Save handler. On success saveSettings ends the program, so control does not return here.
	 */
	protected void btnSaveClicked() {
		saveSettings();
	}
	/**
	 * Reads the ground offset from the first line of alt_offset.txt in the working directory. A
	 * missing or empty file gives 0. A read error shows the error card, leaves alt as "", and so
	 * also ends at 0. The line must be a bare integer: "1200" gives 1200, while " 1200" or "1200
	 * ft" make parseInt throw and give 0.
	 */
	private int readAltOffset() {
		int altValue = 0;
		String alt = "";
		File altFile = new File("alt_offset.txt");
		if (!(altFile.exists())) {
			return 0;
		}
		// The try-with-resources block closes the reader on the early return for an empty file as
		// well as on errors.
		try (BufferedReader altReader = new BufferedReader(new FileReader(altFile))) {
			alt = altReader.readLine();
			if (alt == null) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(e);
		}
		try {
			altValue = Integer.parseInt(alt);
		} catch (RuntimeException e) {
			altValue = 0;
		}
		return altValue;
	}

	/**
	 * Returns val as an int when it parses and lies within min..max inclusive; otherwise it
	 * returns dfl. For example, with (0, 10000, 150): "20000" gives 150 (out of range), "abc"
	 * gives 150 (NumberFormatException), and "0" gives 0. A null val also makes parseInt throw, so
	 * it too gives dfl.
	 */
	private int parseNumericValue(String val, int min, int max, int dfl) {
		int ret = dfl;
		try {
			ret = Integer.parseInt(val);
			if (ret < min || ret > max) {
				System.out.println("Numeric value out of range; assuming default - got " + val);
				ret = dfl;
			}
		} catch (Exception e) {
			System.out.println("Invalid numeric value; assuming default");
			ret = dfl;
		}		
		return ret;
	}

	/**
	 * Matches the word against the none, low, medium and high lists in that order; anything else
	 * is read as a number from 0 to 250, with FILTER_LOW as the fallback. For example, "med" gives
	 * FILTER_MED, "40" gives 40, and "300" or "max" give FILTER_LOW. Matching is exact and
	 * case-sensitive, which works because readSettingsFile lowercases each line first.
	 */
	private int parseFilterSetting(String val) {
		int ret = Settings.FILTER_LOW;
		String[] filter_none = {"none", "no", "off", "disable", "disabled"};
		String[] filter_low = {"low", "lo"};
		String[] filter_med = {"medium", "med"};
		String[] filter_high = {"high", "hi"};
		if (Arrays.asList(filter_none).contains(val)) {
			ret = Settings.FILTER_NONE;
		} else if (Arrays.asList(filter_low).contains(val)) {
			ret = Settings.FILTER_LOW;
		} else if (Arrays.asList(filter_med).contains(val)) {
			ret = Settings.FILTER_MED;
		} else if (Arrays.asList(filter_high).contains(val)) {
			ret = Settings.FILTER_HIGH;
		} else {
			ret = parseNumericValue(val,0,250,Settings.FILTER_LOW);
		}
		return ret;
	}
	/**
	 * Applies one key/value pair to mySettings. Each key has its own if block and unknown keys are
	 * ignored. For word-valued keys, a value found in none of the lists leaves the field as it was
	 * (the default, or an earlier line for the same key). Numeric keys go through
	 * parseNumericValue, so a bad number resets that field to its default rather than keeping an
	 * earlier value.
	 */
	private void parseSetting(String arg, String val) {
		String[] alt_feet = {"ft","feet","imperial","us"};
		String[] alt_meters = {"m","meters","metric"};
		String[] alt_hidden = {"no","none","off","hidden","hide"};
		String[] alt_both = {"both"};
		
		// "metric" and "imperial" also appear in the altitude lists, so the same word picks a
		// matching unit system for both keys: metric gives meters and Celsius, imperial gives feet
		// and Fahrenheit.
		String[] temp_c = {"c","celcius","centigrade","metric"};
		String[] temp_f = {"f","fahrenheit","imperial","us"};
		String[] temp_hidden = {"no","none","off","hidden","hide"};
		
		// Generic yes/on/true words mean the full display here, while "none" and "off" hide it.
		String[] accel_full = {"full","yes","on","show","enable","enabled","true"};
		String[] accel_axisonly = {"axisonly","xyzonly","xyz"};
		String[] accel_compact = {"compact","small","mag","magnitude","mini","rss","sum"};
		String[] accel_hidden = {"no","off","hide","hidden","disable","disabled","none"};
		
		String[] generic_shown = {"yes","on","show","enable","enabled","true"};
		String[] generic_hidden = {"no","off","hide","hidden","disable","disabled","false"};

		String[] generic_enabled = {"yes","on","enable","enabled","true"};
		String[] generic_disabled = {"no","off","disable","disabled","false"};
		
		String[] accel_dec_short = {"short","1","one"};
		String[] accel_dec_long = {"long","2","two"};
		
		String[] gps_speed_mph = {"miles","mph","imperial"};
		String[] gps_speed_kmh = {"kilometers","km","kmh","km/h","kph","metric"};
		String[] gps_speed_hidden = {"no","off","hide","hidden","disable","disabled","none"};
		String[] gps_dist_miles = {"miles","imperial"};
		String[] gps_dist_km = {"kilometers","km","metric"};
		String[] gps_dist_hidden = {"no","off","hide","hidden","disable","disabled","none"};
		
		String[] gps_dist_dec_short = {"short","1","one"};
		String[] gps_dist_dec_long = {"long","2","two"};
		
		String[] gps_speed_type_horiz = {"h","hor","horiz","horizontal","ground"};
		String[] gps_speed_type_vert = {"v","vert","vertical"};
		String[] gps_speed_type_both = {"both","3d"};
		
		// gps_rate values that survive the 1..25 range check must also be one of these to be kept.
		int[] venus_allowed_rates = {1, 2, 4, 5, 8, 10, 20, 25, -1};

		// Example: "altitude=metric" sets ALT_METERS, while "altitude=3" matches no list and keeps
		// the current value.
		if (arg.equals("altitude")) {
			if (Arrays.asList(alt_feet).contains(val)) mySettings.alt = Settings.ALT_FEET;
			if (Arrays.asList(alt_meters).contains(val)) mySettings.alt = Settings.ALT_METERS;
			if (Arrays.asList(alt_hidden).contains(val)) mySettings.alt = Settings.ALT_HIDDEN;
			if (Arrays.asList(alt_both).contains(val)) mySettings.alt = Settings.ALT_BOTH;
		}

		if (arg.equals("temperature")) {
			if (Arrays.asList(temp_c).contains(val)) mySettings.temp = Settings.TEMP_C;
			if (Arrays.asList(temp_f).contains(val)) mySettings.temp = Settings.TEMP_F;
			if (Arrays.asList(temp_hidden).contains(val)) mySettings.temp = Settings.TEMP_HIDDEN;
		}

		if (arg.equals("accel")) {
			if (Arrays.asList(accel_full).contains(val)) mySettings.accel = Settings.ACCEL_SHOWN;
			if (Arrays.asList(accel_axisonly).contains(val)) mySettings.accel = Settings.ACCEL_AXISONLY;
			if (Arrays.asList(accel_compact).contains(val)) mySettings.accel = Settings.ACCEL_COMPACT;
			if (Arrays.asList(accel_hidden).contains(val)) mySettings.accel = Settings.ACCEL_HIDDEN;
		}

		if (arg.equals("gbar")) {
			if (Arrays.asList(generic_shown).contains(val)) mySettings.gbar = true;
			if (Arrays.asList(generic_hidden).contains(val)) mySettings.gbar = false;
		}

		if (arg.equals("csv")) {
			if (Arrays.asList(generic_enabled).contains(val)) mySettings.csv = true;
			if (Arrays.asList(generic_disabled).contains(val)) mySettings.csv = false;
		}

		if (arg.equals("accel_places")) {
			if (Arrays.asList(accel_dec_short).contains(val)) mySettings.accel_dec = Settings.ACCEL_DEC_SHORT;
			if (Arrays.asList(accel_dec_long).contains(val)) mySettings.accel_dec = Settings.ACCEL_DEC_LONG;
		}

		// "min_sub_delay=50" sets 50, while "min_sub_delay=99999" is out of range and sets the
		// default 150.
		if (arg.equals("min_sub_delay")) {
			mySettings.min_delta = parseNumericValue(val,0,10000,150);
		}
		
		if (arg.equals("gps_lag")) {
			mySettings.gps_lag = parseNumericValue(val,0,9000,1000);
		}

		if (arg.equals("gps_speed")) {
			if (Arrays.asList(gps_speed_mph).contains(val)) mySettings.gps_speed = Settings.GPS_SPEED_MPH;
			if (Arrays.asList(gps_speed_kmh).contains(val)) mySettings.gps_speed = Settings.GPS_SPEED_KMH;
			if (Arrays.asList(gps_speed_hidden).contains(val)) mySettings.gps_speed = Settings.GPS_SPEED_HIDDEN;
		}
		
		if (arg.equals("gps_dist")) {
			if (Arrays.asList(gps_dist_miles).contains(val)) mySettings.gps_dist = Settings.GPS_DIST_MILES;
			if (Arrays.asList(gps_dist_km).contains(val)) mySettings.gps_dist = Settings.GPS_DIST_KM;
			if (Arrays.asList(gps_dist_hidden).contains(val)) mySettings.gps_dist = Settings.GPS_DIST_HIDDEN;
		}

		if (arg.equals("gps_dist_places")) {
			if (Arrays.asList(gps_dist_dec_short).contains(val)) mySettings.gps_dist_dec = Settings.GPS_DIST_DEC_SHORT;
			if (Arrays.asList(gps_dist_dec_long).contains(val)) mySettings.gps_dist_dec = Settings.GPS_DIST_DEC_LONG;
		}
		
		if (arg.equals("alt_filter")) {
			mySettings.alt_filter = parseFilterSetting(val);
		}

		if (arg.equals("accel_filter")) {
			mySettings.accel_filter = parseFilterSetting(val);
		}
		
		if (arg.equals("id_pins")) {
			if (Arrays.asList(generic_shown).contains(val)) mySettings.id_pins = true;
			if (Arrays.asList(generic_hidden).contains(val)) mySettings.id_pins = false;
		}

		if (arg.equals("gpx")) {
			if (Arrays.asList(generic_enabled).contains(val)) mySettings.gpx = true;
			if (Arrays.asList(generic_disabled).contains(val)) mySettings.gpx = false;
		}

		if (arg.equals("heading")) {
			if (Arrays.asList(generic_shown).contains(val)) mySettings.heading = true;
			if (Arrays.asList(generic_hidden).contains(val)) mySettings.heading = false;
		}
		
		if (arg.equals("speed_window")) {
			mySettings.speed_window = parseNumericValue(val,0,250,0);
		}
		
		if (arg.equals("gps_dist_interval")) {
			mySettings.gps_dist_interval = parseNumericValue(val,1,1500,50);
		}

		// The range is 16 to 3220 with a default of 483. Both the fallback here and the starting
		// value in loadSettings use 483.
		if (arg.equals("gps_speed_limit")) {
			mySettings.gps_speed_limit = parseNumericValue(val,16,3220,483);
		}

		if (arg.equals("haptics")) {
			if (Arrays.asList(generic_enabled).contains(val)) mySettings.haptics = true;
			if (Arrays.asList(generic_disabled).contains(val)) mySettings.haptics = false;
		}
		
		if (arg.equals("glide")) {
			if (Arrays.asList(generic_shown).contains(val)) mySettings.glide = true;
			if (Arrays.asList(generic_hidden).contains(val)) mySettings.glide = false;
		}
		
		// Example: "10" is in range and in the allowed set, so it is kept. "3" passes the range
		// check but is not in the set, so it becomes 25. "40" fails the range check and is already
		// 25.
		if (arg.equals("gps_rate")) {
			mySettings.gps_rate = parseNumericValue(val,1,25,25);
			boolean rateAllowed = false;
			for (int rate : venus_allowed_rates) {
				if (rate == mySettings.gps_rate) rateAllowed = true;
			}
			if (!rateAllowed) {
				mySettings.gps_rate = 25;
			}
		}
		
		// Accepts 0 to 6; anything else becomes 5, the same value loadSettings starts with.
		if (arg.equals("gps_nav_mode")) {
			mySettings.gps_nav_mode = parseNumericValue(val,0,6,5);
		}

		if (arg.equals("gps_speed_type")) {
			if (Arrays.asList(gps_speed_type_horiz).contains(val)) mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_HORIZ;
			if (Arrays.asList(gps_speed_type_vert).contains(val)) mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_VERT;
			if (Arrays.asList(gps_speed_type_both).contains(val)) mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_BOTH;
		}
		
		if (arg.equals("gps_hw_lag")) {
			mySettings.gps_hw_lag = parseNumericValue(val,0,9000,0);
		}
	}
	/**
	 * Reads settings.txt from the working directory line by line and hands each matching key/value
	 * pair to parseSetting in file order, so the last usable value for a repeated key wins. A
	 * missing file or read error is only printed: the defaults stay, and lines applied before the
	 * error keep their effect.
	 */
	private void readSettingsFile() {
        try (BufferedReader br = new BufferedReader(new FileReader(new File("settings.txt")))) {
        	// The pattern expects optional leading spaces, a key of letters and underscores, '=',
        	// then a value of letters and digits. Anything after the value is ignored, and lines
        	// starting with ';' never match. Example: "  GPS_Rate = 10 ; fast" gives key
        	// "gps_rate" and value "10". The value stops at the first other character, so "km/h"
        	// yields "km", and a leading '-' means the line does not match at all.
        	Pattern pattern = Pattern.compile("^\\s*([a-z_]+)\\s*=\\s*([a-z0-9]+)");
            String line; 
            while ((line = br.readLine()) != null) {
            	System.out.println("Reading: " + line);
				// Lowercasing first lets mixed-case keys and values in the file match both the
				// lowercase character classes and the lowercase word lists.
				line = line.toLowerCase();
            	Matcher matcher = pattern.matcher(line);
            	if ((matcher.find()) && (matcher.groupCount() == 2)) {
					System.out.println("Found parameter <" + matcher.group(1) + "> value <" + matcher.group(2) + ">");
					parseSetting(matcher.group(1), matcher.group(2));
            	}
            }
        } catch(Exception e) { 
        	e.printStackTrace();
        }		
	}
	/**
	 * Every field gets its default first, because parseSetting only overwrites a word-valued field
	 * when it recognises the value. The file is applied next, then the offset from its own file,
	 * and only then are the controls updated.
	 */
	private void loadSettings() {
		mySettings = new Settings();
		mySettings.alt = Settings.ALT_FEET;
		mySettings.temp = Settings.TEMP_HIDDEN;
		mySettings.accel = Settings.ACCEL_COMPACT;
		mySettings.gbar = false;
		mySettings.csv = false;
		mySettings.accel_dec = Settings.ACCEL_DEC_SHORT;				// 1 or 2 decimals
		mySettings.min_delta = 150;				// minimum time between subtitles, msec
		mySettings.gps_lag = 1000;				// lag between phone and media, msec
		mySettings.gps_speed = Settings.GPS_SPEED_MPH;				// mph, kph, none
		mySettings.gps_dist = Settings.GPS_DIST_MILES;				// miles, km, none
		mySettings.gps_dist_dec = Settings.GPS_DIST_DEC_SHORT;		// 1 or 2 decimals
		mySettings.alt_filter = Settings.FILTER_MED;
		mySettings.accel_filter = Settings.FILTER_LOW;
		mySettings.id_pins = false;
		mySettings.gpx = true;
		mySettings.heading = false;
		mySettings.speed_window = 0;
		mySettings.haptics = true;
		mySettings.gps_dist_interval = 50;
		mySettings.gps_speed_limit = 483;
		mySettings.glide = false;			// hardware
		mySettings.gps_rate = 25;			// hardware
		mySettings.gps_nav_mode = 5;		// hardware
		mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_BOTH;
		mySettings.gps_hw_lag = 0;			// hardware
		readSettingsFile();
		mySettings.offset = readAltOffset();
		settingsToUi();
	}
	
	/**
	 * Selects the entry for one of the four FILTER_* constants. A positive value is treated as a
	 * custom number from the file: the model is rebuilt with a fifth "Custom" entry, and index 4
	 * is selected. A value that takes the else branch but matches none of the cases leaves the
	 * current selection in place.
	 */
	private void setFilterComboValue(JComboBox combo, int val) {
		if (val > 0) {
			combo.setModel(new DefaultComboBoxModel(new String[] {"None", "Low", "Medium", "High", "Custom"}));
			combo.setSelectedIndex(4);
		} else {
			switch (val) {
			case Settings.FILTER_NONE:
				combo.setSelectedIndex(0);
				break;
			case Settings.FILTER_LOW:
				combo.setSelectedIndex(1);
				break;
			case Settings.FILTER_MED:
				combo.setSelectedIndex(2);
				break;
			case Settings.FILTER_HIGH:
				combo.setSelectedIndex(3);
			}
		}
	}

	/**
	 * The reverse of setFilterComboValue. Index 4 (Custom) returns custom_value, which
	 * uiToSettings passes as the field's current value, so a numeric filter from the file survives
	 * a save. Choosing a named entry replaces it.
	 */
	private int getFilterComboValue(JComboBox combo, int custom_value) {
		switch (combo.getSelectedIndex()) {
		case 0:
			return Settings.FILTER_NONE;
		case 1:
			return Settings.FILTER_LOW;
		case 2:
			return Settings.FILTER_MED;
		case 3:
			return Settings.FILTER_HIGH;
		default:
			return custom_value;
		}
	}
		
	/**
	 * Copies mySettings into the controls, mapping each constant to the index its combo's model
	 * lists. A value that matches no case leaves the combo on its current selection, which for a
	 * freshly built DefaultComboBoxModel is index 0.
	 */
	private void settingsToUi() {
		// altitude
		switch (mySettings.alt) {
		case Settings.ALT_HIDDEN:
			comboAltType.setSelectedIndex(0);
			break;
		case Settings.ALT_FEET:
			comboAltType.setSelectedIndex(1);
			break;
		case Settings.ALT_METERS:
			comboAltType.setSelectedIndex(2);
			break;
		case Settings.ALT_BOTH:
			comboAltType.setSelectedIndex(3);
			break;
		}
		// temperature
		switch (mySettings.temp) {
		case Settings.TEMP_HIDDEN:
			comboTempType.setSelectedIndex(0);
			break;
		case Settings.TEMP_C:
			comboTempType.setSelectedIndex(1);
			break;
		case Settings.TEMP_F:
			comboTempType.setSelectedIndex(2);
			break;
		}
		// acceleration
		switch (mySettings.accel) {
		case Settings.ACCEL_HIDDEN:
			comboAccelType.setSelectedIndex(0);
			break;
		// The case order here differs from the list order: COMPACT is index 2 ("Total only") and
		// AXISONLY is index 1.
		case Settings.ACCEL_COMPACT:
			comboAccelType.setSelectedIndex(2);
			break;
		case Settings.ACCEL_SHOWN:
			comboAccelType.setSelectedIndex(3);
			break;
		case Settings.ACCEL_AXISONLY:
			comboAccelType.setSelectedIndex(1);
			break;
		}
		// G-bar
		if (mySettings.gbar) {
			comboGBar.setSelectedIndex(1);
		} else {
			comboGBar.setSelectedIndex(0);
		}
		// CSV
		if (mySettings.csv) {
			comboCSV.setSelectedIndex(1);
		} else {
			comboCSV.setSelectedIndex(0);
		}
		// GPS Speed Display
		switch (mySettings.gps_speed) {
		case Settings.GPS_SPEED_HIDDEN:
			comboSpeed.setSelectedIndex(0);
			break;
		case Settings.GPS_SPEED_KMH:
			comboSpeed.setSelectedIndex(2);
			break;
		case Settings.GPS_SPEED_MPH:
			comboSpeed.setSelectedIndex(1);
			break;
		}
		// GPS Distance Display
		switch (mySettings.gps_dist) {
		case Settings.GPS_DIST_HIDDEN:
			comboDist.setSelectedIndex(0);
			break;
		case Settings.GPS_DIST_KM:
			comboDist.setSelectedIndex(2);
			break;
		case Settings.GPS_DIST_MILES:
			comboDist.setSelectedIndex(1);
			break;
		}
		// GPS Bearing Display
		if (mySettings.heading) {
			comboHeading.setSelectedIndex(1);
		} else {
			comboHeading.setSelectedIndex(0);
		}
		// GPX File
		if (mySettings.gpx) {
			comboGPX.setSelectedIndex(1);
		} else {
			comboGPX.setSelectedIndex(0);
		}
		// Custom filters
		setFilterComboValue(comboAltFilter, mySettings.alt_filter);
		setFilterComboValue(comboAccelFilter, mySettings.accel_filter);
		// Ground offset
		spinnerOffset.setValue(mySettings.offset);
		// Glide slope
		if (mySettings.glide) {
			comboGlide.setSelectedIndex(1);
		} else {
			comboGlide.setSelectedIndex(0);
		}
		// GPS Speed Type
		switch (mySettings.gps_speed_type) {
		case Settings.GPS_SPEED_TYPE_HORIZ:
			comboSpeedType.setSelectedIndex(0);
			break;
		case Settings.GPS_SPEED_TYPE_VERT:
			comboSpeedType.setSelectedIndex(1);
			break;
		case Settings.GPS_SPEED_TYPE_BOTH:
			comboSpeedType.setSelectedIndex(2);
			break;
		}
		// Haptics
		if (mySettings.haptics) {
			comboHaptics.setSelectedIndex(1);
		} else {
			comboHaptics.setSelectedIndex(0);
		}
	}
	/**
	 * The reverse of settingsToUi, called just before writing. Only fields that have a control are
	 * assigned; advanced values read from the file pass through unchanged.
	 */
	private void uiToSettings() {
		// altitude
		switch (comboAltType.getSelectedIndex()) {
		case 0:
			mySettings.alt = Settings.ALT_HIDDEN;
			break;
		case 1:
			mySettings.alt = Settings.ALT_FEET;
			break;
		case 2:
			mySettings.alt = Settings.ALT_METERS;
			break;
		case 3:
			mySettings.alt = Settings.ALT_BOTH;
			break;
		}
		// temperature
		switch (comboTempType.getSelectedIndex()) {
		case 0:
			mySettings.temp = Settings.TEMP_HIDDEN;
			break;
		case 1:
			mySettings.temp = Settings.TEMP_C;
			comboTempType.setSelectedIndex(1);
			break;
		case 2:
			mySettings.temp = Settings.TEMP_F;
			break;
		}
		// acceleration
		switch (comboAccelType.getSelectedIndex()) {
		case 0:
			mySettings.accel = Settings.ACCEL_HIDDEN;
			break;
		case 1:
			mySettings.accel = Settings.ACCEL_AXISONLY;
			break;
		case 2:
			mySettings.accel = Settings.ACCEL_COMPACT;
			break;
		case 3:
			mySettings.accel = Settings.ACCEL_SHOWN;
			break;
		}
		// G-bar
		mySettings.gbar = comboGBar.getSelectedItem().equals("Yes");
		// CSV
		mySettings.csv = comboCSV.getSelectedItem().equals("Yes");
		// GPS Speed Display
		switch (comboSpeed.getSelectedIndex()) {
		case 0:
			mySettings.gps_speed = Settings.GPS_SPEED_HIDDEN;
			break;
		case 1:
			mySettings.gps_speed = Settings.GPS_SPEED_MPH;
			break;
		case 2:
			mySettings.gps_speed = Settings.GPS_SPEED_KMH;
			break;
		}
		// GPS Distance Display
		switch (comboDist.getSelectedIndex()) {
		case 0:
			mySettings.gps_dist = Settings.GPS_DIST_HIDDEN;
			break;
		case 1:
			mySettings.gps_dist = Settings.GPS_DIST_MILES;
			break;
		case 2:
			mySettings.gps_dist = Settings.GPS_DIST_KM;
			break;
		}
		// GPX File
		mySettings.gpx = comboGPX.getSelectedItem().equals("Yes");
		// GPS Bearing Display
		mySettings.heading = comboHeading.getSelectedItem().equals("Yes");
		// Custom filters
		mySettings.alt_filter = getFilterComboValue(comboAltFilter, mySettings.alt_filter);
		mySettings.accel_filter = getFilterComboValue(comboAccelFilter, mySettings.accel_filter);
		// Ground Offset
		mySettings.offset = (Integer) spinnerOffset.getValue();
		// Glide slope
		mySettings.glide = comboGlide.getSelectedItem().equals("Yes");
		// GPS Speed Type
		switch (comboSpeedType.getSelectedIndex()) {
		case 0:
			mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_HORIZ;
			break;
		case 1:
			mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_VERT;
			break;
		case 2:
			mySettings.gps_speed_type = Settings.GPS_SPEED_TYPE_BOTH;
			break;
		}
		// Haptics
		mySettings.haptics = comboHaptics.getSelectedItem().equals("Yes");
	}
	/**
	 * Copies the controls into mySettings, then writes the header followed by setString() to
	 * settings.txt and altString() to alt_offset.txt, and exits. Any IOException shows the error
	 * card instead of exiting. If writing settings.txt fails, alt_offset.txt is not written.
	 */
	private void saveSettings() {
		uiToSettings();
		try {
			// Every header line starts with ';', so readSettingsFile's pattern skips them on the
			// next load. The header is written as-is with CRLF line endings, ahead of the values.
			String settingsHeader = "" +
					";\r\n" +
					"; It is recommended to use the Settings App to make changes (Settings.jar),\r\n" +
					"; or you can edit and save this file manually. Advanced settings can only be\r\n" +
					"; changed manually. The Settings App will preserve the values of the\r\n" +
					"; advanced settings described below (default values will be hidden).  Basic\r\n" +
					"; settings entered manually with format errors will revert to default values.\r\n" +
					";\r\n" +
					"; The Settings.jar file was installed on your memory card. If you deleted it,\r\n" +
					"; or if you reformatted your card, download a copy from\r\n" +
					"; https://www.vendor.example/support\r\n" +
					";\r\n" +
					";\r\n" +
					"; ==============\r\n" +
					"; Basic Settings\r\n" +
					"; ==============\r\n" +
					";\r\n" +
					"; altitude: controls altitude subtitle display\r\n" +
					";   Possible values are: ft, m, both, none\r\n" +
					";   The default is: ft\r\n" +
					";\r\n" +
					";\r\n" +
					"; alt_filter: controls the number of data points used in calculating the\r\n" +
					";             moving average for smoothing altitude display in the subtitles\r\n" +
					";   Possible values are: none, low, medium, high\r\n" +
					";   The default is: medium\r\n" +
					";\r\n" +
					";   Note: Low averages data points over approx. 1/2 second duration, Medium\r\n" +
					";         averages over approx. 1 second, High averages over approx. 2 seconds.\r\n" +
					";\r\n" +
					";         The CSV file will contain altitude readings without filtering,\r\n" +
					";         regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; accel: controls G-force subtitle display\r\n" +
					";   Possible values are: full, axisonly, compact, none\r\n" +
					";   The default is: compact\r\n" +
					";\r\n" +
					";   Note: Setting this to 'compact' will display the overall G-force\r\n" +
					";         magnitude only.\r\n" +
					";\r\n" +
					";         Setting this to 'full' will display the X, Y, Z values\r\n" +
					";         for the G-forces, as well as the overall magnitude.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gbar: controls whether a G-bar will be shown in the subtitles\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: no\r\n" +
					";\r\n" +
					";\r\n" +
					"; accel_filter: controls the number of data points used in calculating the\r\n" +
					";               moving average for smoothing acceleration display in the\r\n" +
					";               subtitles\r\n" +
					";   Possible values are: none, low, medium, high\r\n" +
					";   The default is: low\r\n" +
					";\r\n" +
					";   Note: Low averages data points over approx. 1/2 second duration, Medium\r\n" +
					";         averages over approx. 1 second, High averages over approx. 2 seconds.\r\n" +
					";\r\n" +
					";         The CSV file will contain acceleration readings without filtering,\r\n" +
					";         regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; temperature: controls temperature subtitle display\r\n" +
					";   Possible values are: c, f, none\r\n" +
					";   The default is: none\r\n" +
					";\r\n" +
					";\r\n" +
					"; csv: controls whether the raw data will be saved as Comma-Separated Values\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: no\r\n" +
					";\r\n" +
					";   Note: The CSV data file will contain all available data, regardless of\r\n" +
					";         any other settings.\r\n" +
					";\r\n" +
					";\r\n" +
					"; =========================\r\n" +
					"; GPS Settings - Hero4 Only\r\n" +
					"; =========================\r\n" +
					";\r\n" +
					"; gps_speed: controls ground speed subtitle display\r\n" +
					";   Possible values are: mph, kph, none\r\n" +
					";   The default is: mph\r\n" +
					";\r\n" +
					";   Note: Speed will be displayed only if camera receives GPS data\r\n" +
					";         from mobile device app or from GPS Expander Board.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_dist: controls ground distance subtitle display\r\n" +
					";   Possible values are: miles, km, none\r\n" +
					";   The default is: miles\r\n" +
					";\r\n" +
					";   Note: Distance will be displayed only if camera receives GPS data\r\n" +
					";         from mobile device app or from GPS Expander Board.\r\n" +
					";\r\n" +
					";\r\n" +
					"; heading: controls compass direction subtitle display\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: no\r\n" +
					";\r\n" +
					";   Note: Heading will be displayed only if camera receives GPS data\r\n" +
					";         from mobile device app. \r\n" +
					";         Heading is not available with GPS Expander Board.\r\n" +
					";\r\n" +
					";\r\n" +
					"; glide: controls GPS glide ratio subtitle display\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: no\r\n" +
					";\r\n" +
					";   Note: Glide ratio display is available with the GPS Expander Board only.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_speed_type: controls GPS speed direction subtitle display\r\n" +
					";   Possible values are: horizontal, vertical, both\r\n" +
					";   The default is: both\r\n" +
					";\r\n" +
					";   Note: Vertical speed display is available with the GPS Expander Board only.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gpx: controls whether the GPS track will be saved as .GPX file\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: yes\r\n" +
					";\r\n" +
					";   Note: The CSV data file, if saved, will contain all available GPS data,\r\n" +
					";         regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; =================\r\n" +
					"; Advanced Settings\r\n" +
					"; =================\r\n" +
					";\r\n" +
					"; accel_places: controls the number of decimal places used for acceleration\r\n" +
					";               display in the subtitles\r\n" +
					";   Possible values are: 1, 2\r\n" +
					";   The default is: 1\r\n" +
					";\r\n" +
					";   Note: The CSV data file will contain acceleration readings with the maximum\r\n" +
					";         precision possible, regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; min_sub_delay: controls the minimum time (in milliseconds) between successive\r\n" +
					";                subtitles saved in the SRT files\r\n" +
					";   Possible values are: integers between 0 and 10000 (inclusive)\r\n" +
					";   The default is: 150\r\n" +
					";\r\n" +
					";   Note: Reducing this value may increase the update rate of the subtitles to\r\n" +
					";         be displayed on-screen, though some TVs or media players might\r\n" +
					";         not display subtitles properly at faster update rates.\r\n" +
					";\r\n" +
					";         The CSV data file will contain data points at the fastest rate possible,\r\n" +
					";         regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_dist_places: controls the number of decimal places used for distance display\r\n" +
					";                  in the subtitles\r\n" +
					";   Possible values are: 1, 2\r\n" +
					";   The default is: 1\r\n" +
					";\r\n" +
					";   Note: The CSV data file will contain acceleration readings with the maximum\r\n" +
					";         precision possible, regardless of this setting.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_lag: controls the time delay (in milliseconds) to shift mobile app GPS data\r\n" +
					";          points with video subtitles saved in the SRT files\r\n" +
					";   Possible values are: integers between 0 and 9000 (inclusive)\r\n" +
					";   The default is: 500\r\n" +
					";\r\n" +
					";   Note: Increasing this value shifts each GPS data point to an earlier\r\n" +
					";         timestamp on the video and in the CSV data file.\r\n" +
					";\r\n" +
					";         The GPS lag between mobile app and camera varies by phone manufacturer\r\n" +
					";         and model. Fine-tuning from the default value is optional.\r\n" +
					";\r\n" +
					";         The GPS Expander Board automatically uses gps_hw_lag=0.\r\n" +
					";\r\n" +
					";\r\n" +
					"; id_pins: controls the ID1 and ID2 input-state display in the subtitles\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: no\r\n" +
					";\r\n" +
					";\r\n" +
					"; speed_window: controls the number of data points used in calculating the\r\n" +
					";               moving average for altitude change rate display in the subtitles\r\n" +
					";   Possible values are: integers between 0 and 250 (inclusive)  \r\n" +
					";   The default is: 0\r\n" +
					";\r\n" +
					";   Note: 0 disables the altitude change rate subtitle display.\r\n" +
					";\r\n" +
					";\r\n" +
					"; =======================\r\n" +
					"; Expander Board Settings\r\n" +
					"; =======================\r\n" +
					";\r\n" +
					"; haptics: enables or disables the vibrator motor feedback of Expander Boards\r\n" +
					";   Possible values are: yes, no\r\n" +
					";   The default is: yes\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_nav_mode: sets the navigation mode used by the GPS Expander Board\r\n" +
					";   Possible values are: integers between 0 and 6 (inclusive)\r\n" +
					";                        0-auto, 1-pedestrian, 2-car, 3-marine, 4-balloon, \r\n" +
					";                        5-airborne, 6-quadcopter\r\n" +
					";   The default is: 5\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_rate: sets the position updates per second used by the GPS Expander Board\r\n" +
					";   Possible values are: 1,2,4,5,8,10,20,25  \r\n" +
					";   The default is: 25\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_speed_limit: sets the maximum allowable speed (in km/h) to accumulate \r\n" +
					";                  distance traveled for display in the subtitles\r\n" +
					";   Possible values are: integers between 16 and 3220 km/h (inclusive)\r\n" +
					";   The default is: 483 (300 mph)\r\n" +
					";\r\n" +
					";   Note: Speeds exceeding this value are considered errors and the \r\n" +
					";         associated distance is excluded from total distance traveled.\r\n" +
					";\r\n" +
					";\r\n" +
					"; gps_dist_interval: sets the count of position updates before distance traveled\r\n" +
					";                    is accumulated for display in the subtitles\r\n" +
					";   Possible values are: integers between 1 and 1500 (inclusive) \r\n" +
					";   The default is: 50\r\n" +
					";\r\n" +
					";\r\n" +
					";\r\n";
			
			// Relative paths resolve against the working directory, the same place
			// readSettingsFile and readAltOffset read from.
			File setFile = new File("settings.txt");
			File altFile = new File("alt_offset.txt");
			// Each file is opened, and so truncated, only when it is written, and closed on any error.
			try (BufferedWriter setWriter = new BufferedWriter(new FileWriter(setFile))) {
				setWriter.write(settingsHeader);
				setWriter.write(mySettings.setString());
			}
			try (BufferedWriter altWriter = new BufferedWriter(new FileWriter(altFile))) {
				altWriter.write(mySettings.altString());
			}
			// Reached only after both writers have closed without error, so a successful save ends
			// the program here.
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
			showError(e);
		}
	}
	/**
	 * Switches to the error card, prints the message, and shows e.toString() (the exception class
	 * plus its message) in the red label. The "<html>" prefix makes the JLabel render the text as
	 * HTML. It also works during construction, since readAltOffset can call it only after
	 * cardLayout and lblErrorMessage exist.
	 */
	private void showError(Exception e) {
		cardLayout.show(contentPane, "errorPanel");
		System.out.println("Error: " + e.getMessage());
		lblErrorMessage.setText("<html>" + e.toString());
	}
}
