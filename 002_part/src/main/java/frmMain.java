/*
 * Builds a Swing installer window whose content pane is a CardLayout stack of screens: license,
 * memory-card check, camera choice, progress, success and error. Accepting the license runs
 * checkMemoryCard, which looks in the working directory for DCIM and MISC folders and a JSON
 * MISC/version.txt, preselects the matching camera, and then shows either the camera-choice screen
 * or a warning. The camera-choice Continue button starts work on a BackgroundWorkThread that this
 * frame observes; update copies its status text and progress onto the progress screen and switches
 * to the error or success screen by state code. The chosen camera is held in
 * backgroundThread.currentCamera, which the check, the dropdown handler and the progress and
 * success screens all read, so it has to be set before Continue is enabled.
 */
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Installer window, and also the Observer that the background worker notifies. Every screen is
 * built once in the constructor, and the handlers only switch cards and change label text.
 */
public class frmMain extends JFrame implements Observer {
	
	/**
	 * Root panel driven by cardLayout; each screen is added to it under a string name, and show
	 * calls pick screens by that name.
	 */
	private JPanel contentPane;
	/**
	 * The next three fields are package-private and are the widgets that update changes while
	 * background work runs.
	 */
	JProgressBar progressBar;
	JLabel lblStatus;
	JButton btnContinue;
	/**
	 * Created once in the constructor and never replaced. It owns the camera list and the selected
	 * camera that every handler reads and writes.
	 */
	private BackgroundWorkThread backgroundThread;
	private JPanel updateProgressPanel;
	private JPanel introPanel;
	private JButton btnIntroNext;
	/**
	 * Top-level screen switcher. CardLayout.show does nothing for a name that was never added, so
	 * card names passed to show must match the names used in add.
	 */
	private CardLayout cardLayout;
	private JLabel lblHello;
	private JLabel lblWhatKindOf;
	private JComboBox cameraSelectionBox;
	private JPanel successPanel;
	private JButton btnSuccessClose;
	/**
	 * Keeps "<unknown>" if resolving the working directory fails, and that text is then shown as
	 * the card location.
	 */
	private String cardPath = "<unknown>";
	private JLabel lblTheUpdateWill;
	private JPanel cardCheckPanel;
	private JButton btnWrongCardClose;
	private JButton btnAgreeClose;
	private JCheckBox chkContinueAnyway;
	private JLabel lblUserCardPath;
	/**
	 * Stays "Unknown" until readCameraVersion finds both keys in version.txt. Together with the
	 * next field, it is only shown on the firmware warning.
	 */
	private String cameraTypeString = "Unknown";
	private String cameraFirmwareVersionString = "Unknown";
	private JPanel cardWarningPanel;
	private JPanel defaultCardWarningPanel;
	private JLabel label_1;
	private JLabel lblthisShouldNot;
	private JPanel directoryWarningPanel;
	private JLabel lblWarning;
	private JLabel lblyourMemoryCard;
	private JPanel firmwareVersionPanel;
	private JLabel label_3;
	private JLabel lblyourMemoryCard_1;
	private JLabel lblItLooksLike;
	private JLabel lblDirWarningCardPath;
	/**
	 * Nested switcher inside the card-check screen that chooses between the "checking" message,
	 * the firmware warning and the directory warning.
	 */
	private CardLayout warningPanelLayout;
	private JLabel label_camtype;
	private JLabel label_inst;
	private JLabel label_req;
	private JLabel lblCameraType;
	private JLabel lblCurrentFirmware;
	private JLabel lblRequiredFirmware;
	private JLabel lblHero4InternetWarning;
	private JPanel progressMessagePanel;
	/**
	 * Chooses the patching or extraction wording on the progress screen, based on
	 * currentCamera.isPatchedUpdate().
	 */
	private CardLayout progressMessagePanelLayout;
	private JPanel successMessagePanel;
	/**
	 * Same patching-or-extraction choice for the success screen. It is made in showSuccessPanel
	 * each time that screen is shown.
	 */
	private CardLayout successMessagePanelLayout;
	private JPanel extractionSuccessMessagePanel;
	private JLabel lblExtractionInstructions;
	private JLabel label_8;
	private JPanel patchingSuccessMessagePanel;
	private JLabel label_9;
	private JLabel lblPatchingInstructions;
	private JPanel licensePanel;
	private JLabel lblEnduserLicenseAgreement;
	private JCheckBox chkIAgree;
	private JPanel errorPanel;
	private JLabel lblifYouDo;
	private JTextArea txtExceptionMessage;
	private JLabel lblImportantPleaseRead;
	private JLabel label;
	private JLabel lblTheModifiedCamera;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		
		// The frame is built on the Swing event thread, because the constructor creates and wires
		// components.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frmMain frame = new frmMain();
					frame.setVisible(true);
				} catch (Exception e) {
					// A failure while building the frame is only printed; the window is then never
					// shown, and the process stays alive only as long as the event thread has
					// work.
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Create the frame.
	 */
	public frmMain()
	{
		// Every panel uses a null layout with fixed pixel bounds, so resizing would not reflow
		// anything; the window size is fixed to match.
		setResizable(false);
		// The icon is loaded from the classpath, so the image has to be packaged under /resource
		// in the jar.
		setIconImage(Toolkit.getDefaultToolkit().getImage(frmMain.class.getResource("/resource/Hand-e-Made_SQ.PNG")));
		setTitle("Alti-Force Sensor Pack Installer");
		
		// Created before any listener is attached, because the handlers read
		// backgroundThread.cameraList and currentCamera.
		backgroundThread = new BackgroundWorkThread();
		
		
		// Closing the window ends the whole JVM, including any background work still running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 620, 369);
		cardLayout = new CardLayout(0, 0);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// From here on, each contentPane.add registers a screen. CardLayout shows the first one
		// added, so the license screen is what appears at startup.
		contentPane.setLayout(cardLayout);
		
		licensePanel = new JPanel();
		// The license screen is reached only by being first; no show call in this class uses this
		// name.
		contentPane.add(licensePanel, "name_47268621335531");
		licensePanel.setLayout(null);
		
		btnAgreeClose = new JButton("Close");
		// The button's behaviour depends on the checkbox state at click time: when agreed it moves
		// on to checkMemoryCard, otherwise it exits the application.
		btnAgreeClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(chkIAgree.isSelected()) {
					checkMemoryCard();
				} else {
					System.exit(0);
				}
				
			}
		});
		btnAgreeClose.setBounds(434, 265, 156, 55);
		licensePanel.add(btnAgreeClose);
		
		chkIAgree = new JCheckBox("I agree");
		// Changes only the button caption so that it matches what the click handler will do; the
		// handler checks the checkbox again itself.
		chkIAgree.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
			if(chkIAgree.isSelected())
			{
				btnAgreeClose.setText("Continue");
			} else {
				btnAgreeClose.setText("Close");
			}
			}
		});
		chkIAgree.setBounds(12, 281, 414, 23);
		licensePanel.add(chkIAgree);
		
		JScrollPane scrollPane = new JScrollPane();
		// Line wrapping is turned on below, so the text never needs horizontal scrolling.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(12, 49, 578, 204);
		licensePanel.add(scrollPane);
		
		JTextArea txtLicenseAgreement = new JTextArea();
		txtLicenseAgreement.setEditable(false);
		txtLicenseAgreement.setWrapStyleWord(true);
		txtLicenseAgreement.setLineWrap(true);
		txtLicenseAgreement.setText("Brightwood Ltd.\n"
				+ "\n"
				+ "End User License Agreement\n"
				+ "\n"
				+ "IMPORTANT - READ CAREFULLY: This End User License Agreement (“Agreement”) is a legal contract between you, either as an individual or a single entity (“you”), and Brightwood Ltd. (“BRIGHTWOOD”), governing your use of the Alti-Force Installer Software and related online or electronic documentation (such software and the documentation collectively referred to herein as the “Software”).\n"
				+ "\n"
				+ "YOU AGREE TO BE BOUND BY THE TERMS OF THIS AGREEMENT BY INSTALLING, ACTIVATING, COPYING OR OTHERWISE USING THE SOFTWARE. IF YOU DO NOT AGREE, DO NOT INSTALL, ACTIVATE, COPY OR USE THE SOFTWARE. This Agreement may be amended from time to time by notices posted on BRIGHTWOODs web site http://www.brightwood.example/support, and you agree that by such notices you are given the opportunity to review any amendments to this Agreement and you agree to be bound to any changes to this Agreement if you continue to use the Software after such modification is posted.\n"
				+ "\n"
				+ " 1. LICENSE GRANT\n"
				+ "The Software is licensed to you and not sold. Subject to the terms of this Agreement, BRIGHTWOOD hereby grants you a personal, non-exclusive, non-transferable (subject to Section 12) and non-sublicensable license to use the Software for your personal or internal purposes solely in connection with your use of BRIGHTWOOD hardware, and to make a reasonable number of copies of the Software for your personal or internal backup purposes for such use. \n"
				+ "\n"
				+ " 2. RESERVATION OF RIGHTS\n"
				+ "You acknowledge that the Software is protected by copyrights and other intellectual property and proprietary rights. BRIGHTWOOD and its third party licensors (“Licensors”) reserve all such rights with respect to the Software, except for the license expressly granted to you in Section 1. Except for such express license, no right, title, interest or license in or to the Software, whether by implication, estoppel or otherwise, is granted, assigned or transferred to you. You agree not to take any action that interferes, in any manner, with BRIGHTWOOD or its Licensors’ rights with respect to the Software. In addition, title, ownership rights and intellectual property rights in and to any content accessed through the Software is the property of the applicable content owner and may be protected by applicable copyright or other law. This Agreement gives you no rights to such content.\n"
				+ "\n"
				+ " 3. RESTRICTIONS\n"
				+ "You acknowledge and agree that you will not: (a) reproduce the Software, except as expressly permitted under Section 1; (b) modify, adapt, translate or create any derivative works of the Software; (c) attempt to circumvent or disable the Software or any technology features or measures in the Software by any means or in any manner; (d) attempt to decompile, disassemble, reverse engineer, or otherwise attempt to derive the source code for the Software; (e) distribute, encumber, sell, rent, lease, sublicense, or otherwise transfer, publish or disclose the Software to any third party (except as permitted under Section 12); or (f) remove or alter any trademark, logo, copyright or other proprietary notices, legends, symbols or labels in or on the Software or used in connection with the Software.\n"
				+ "\n"
				+ " 4. UPDATES\n"
				+ "You acknowledge that BRIGHTWOOD has no obligation to provide you with any support for Updates (as defined below) to the Software. However, BRIGHTWOOD may, from time to time, issue updated versions of the Software and updates to the Software, such as bug fixes, patches, upgrades, enhanced functions, plug-ins and new versions (collectively, “Updates”) may be available for download. By installing Updates to the Software, you agree that the terms and conditions of this Agreement will apply to all such Updates. \n"
				+ "\n"
				+ " 5. REGISTRATION INFORMATION\n"
				+ "As part of any product registration process, BRIGHTWOOD may request registration-related information, including your name and e-mail address. By providing this information, you consent to its collection and use by BRIGHTWOOD to provide non-promotional communications regarding the product purchased with the Software (the “Product”), including notices of availability of any free Updates, notices of Product recalls or notices regarding safety concerns. You may also have the opportunity to opt-in to receive promotional e-mails and materials from BRIGHTWOOD and its business partners. By choosing the opt-in option, you give your consent to receive such promotional materials from BRIGHTWOOD and its business partners until you exercise your option to unsubscribe from such communications. BRIGHTWOOD will not, at any time, share your registration information with third parties unless (a) specifically authorized by you, (b) as required by law or court order, (c) to third-parties providing related services for BRIGHTWOOD under appropriate obligations of confidentiality, (d) in connection with a legal process or (e) to an acquirer of all or substantially all of the assets of BRIGHTWOOD or of the BRIGHTWOOD division to which this Agreement relates.  \n"
				+ "\n"
				+ " 6. DISCLAIMER OF WARRANTY\n"
				+ "THE SOFTWARE IS PROVIDED TO YOU “AS IS” WITHOUT WARRANTY OF ANY KIND. TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, BRIGHTWOOD AND ITS LICENSORS DISCLAIM ALL WARRANTIES, EXPRESS OR IMPLIED, INCLUDING, WITHOUT LIMITATION, ANY IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NON-INFRINGEMENT OF THIRD PARTY INTELLECTUAL PROPERTY RIGHTS OR LACK OF VIRUSUS. BRIGHTWOOD DOES NOT WARRANT THAT THE LICENSED SOFTWARE WILL MEET YOUR REQUIREMENTS OR BE ERROR FREE. THE ENTIRE RISK ARISING OUT OF THE USE OR PERFORMANCE OF THE SOFTWARE REMAINS WITH YOU. YOU UNDERSTAND AND AGREE THAT ANY SOFTWARE, MATERIAL OR DATA DOWNLOADED OR OTHERWISE OBTAINED THROUGH THE USE OF THE SOFTWARE IS DONE AT YOUR OWN DISCRETION AND RISK AND THAT YOU WILL BE SOLELY RESPONSIBLE FOR ANY DAMAGE TO YOUR CAMERA, COMPUTER, SYSTEM OR NETWORK, INCLUDING ANY LOSS OR CORRUPTION OF DATA.\n"
				+ "\n"
				+ " 7. LIMITATION ON LIABILITY\n"
				+ "TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, IN NO EVENT WILL BRIGHTWOOD OR ITS LICENSORS BE LIABLE FOR ANY CONSEQUENTIAL, INCIDENTAL, INDIRECT, SPECIAL, PUNITIVE, OR OTHER DAMAGES WHATSOEVER (INCLUDING, WITHOUT LIMITATION, DAMAGES FOR LOSS OF BUSINESS PROFITS, BUSINESS INTERRUPTION, LOSS OF DATA, COMPUTER SYSTEM FAILURE, MALFUNCTION OR OTHER PECUNIARY LOSS) ARISING OUT OF THIS AGREEMENT OR THE USE OF OR INABILITY TO USE THE SOFTWARE, EVEN IF BRIGHTWOOD HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. BECAUSE SOME STATES/JURISDICTIONS DO NOT ALLOW THE EXCLUSION OR LIMITATION OF LIABILITY FOR CONSEQUENTIAL OR INCIDENTAL DAMAGES, THE ABOVE LIMITATION MAY NOT APPLY TO YOU. IN NO EVENT WILL BRIGHTWOODS TOTAL LIABILITY TO YOU FOR ALL DAMAGES IN CONNECTION WITH THE SOFTWARE EXCEED $25. THE FOREGOING LIMITATIONS, EXCLUSIONS AND DISCLAIMERS WILL APPLY TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, EVEN IF ANY REMEDY FAILS ITS ESSENTIAL PURPOSE.\n"
				+ "\n"
				+ "BRIGHTWOOD IS NOT RESPONSIBLE OR LIABLE FOR ANY INFECTIONS OR CONTAMINATION OF YOUR SYSTEM, DAMAGE TO YOUR SYSTEM, OR DELAYS, INACCURACES, ERRORS OR OMISSIONS ARISING OUT OF YOUR USE OF THE SOFTWARE.  THE SOFTWARE IS NOT INTENDED FOR USE IN THE OPERATION OF NUCLEAR FACILITIES, AIRCRAFT NAVIGATION OR COMMUNICATIONS SYSTEMS OR AIR TRAFFIC CONTROL MACHINES OR ANY OTHER MACHINES IN WHICH CASE THE FAILURE OF THE SOFTWARE COULD LEAD TO DEATH, PERSONALY INJURY OR SEVERE PHYSICAL OR ENVIRONMENTAL DAMAGE. \n"
				+ "\n"
				+ " 8. U.S. GOVERNMENT RESTRICTED RIGHTS\n"
				+ "The Software is provided with restricted rights. Use, duplication, or disclosure by the Government is subject to restrictions as set forth in subparagraph (b)(3)(iii) of The Rights in Technical Data and Computer Software clause of DFARS 252.227-7013 or subparagraphs (b)(1) and (2) of the Commercial Computer Software-Restricted Rights at 48 CFR 52.227-19, as applicable. \n"
				+ "\n"
				+ " 9. EXPORT RESTRICTIONS\n"
				+ "BRIGHTWOOD makes no representation that the Software is appropriate for use in your country of use. You acknowledge that none of the Software or underlying information or technology may be downloaded or otherwise exported or re-exported into (or to a national or resident of) any countries subject to U.S. trade embargo, or anyone on the U.S. Treasury Department’s list of Specially Designated Nationals or the U.S. Commerce Department's Table of Denial Orders. By using the Software, you are agreeing to the foregoing, and are representing and warranting that you are not located in or under the control of a national or resident of any such country or on any such list.\n"
				+ "\n"
				+ " 10. INDEMNITY\n"
				+ "You hereby agree to indemnify, defend and hold BRIGHTWOOD and its Licensors harmless from and against any and all liabilities, damages, claims, fines and expenses (including reasonable attorneys’ fees and costs) arising out of any breach of this Agreement by you.\n"
				+ "\n"
				+ " 11. TERMINATION \n"
				+ "Without prejudice to any other BRIGHTWOOD rights, this Agreement will terminate automatically without notice if you fail to comply with your obligations under this Agreement. Upon termination, you must immediately cease all use of the Software and destroy all copies of the Software. In addition to any other remedy available to BRIGHTWOOD, you agree that BRIGHTWOOD may seek immediate injunctive relief in the event of a breach of this Agreement by you.\n"
				+ " \n"
				+ " 12. TRANSFER\n"
				+ "You may not assign or otherwise transfer, by operation of law or otherwise, this Agreement or the Software. Notwithstanding the foregoing, you may permanently transfer all your rights under this Agreement to a buyer of the BRIGHTWOOD hardware with which this Software was bundled, provided (a) such buyer agrees to assume all of your obligations under this Agreement, and (b) you transfer all copies of the Software to such buyer and cease all use of the Software. This Agreement will be binding upon and will inure to the benefit of the parties, their successors and assigns.  \n"
				+ "\n"
				+ "13. MISCELLANEOUS\n"
				+ "This Agreement constitutes the entire agreement between the parties concerning the subject matter hereof and supersedes all prior or contemporaneous oral or written understandings. This Agreement may be amended only by a writing signed by both parties. This Agreement will be governed by the laws of the State of Ohio, without regard to conflicts of law provisions, and you consent to the exclusive jurisdiction of the state and federal courts sitting in the State of Ohio. This Agreement will not be governed by the United Nations Convention on Contracts for the International Sale of Goods. If any provision of this Agreement should be held invalid or unenforceable by a court of competent jurisdiction, such provision will be modified to the extent necessary to render it enforceable without losing its intent or severed from this Agreement if no such modification is possible, and other provisions of this Agreement will remain in full force and effect. A waiver by either party of any term or condition of this Agreement or any breach thereof, in any one instance, will not waive such term or condition or any subsequent breach thereof. The provisions of this Agreement that require or contemplate performance after the termination of this Agreement will be enforceable notwithstanding such termination. Neither party will be in default or be liable for any delay, failure in performance (excepting the obligation to pay), or interruption of service resulting directly or indirectly from any cause beyond its reasonable control. If any dispute arises under this Agreement, the BRIGHTWOOD will be reimbursed by the other party for any and all legal fees and costs associated therewith.\n"
				+ "\n"
				+ "Copyright 2015 Brightwood Ltd.\n"
				+ "\n"
				+ "\n"
				+ "\n"
				+ "NOTICES FOR \"json_simple\" library\n"
				+ "\n"
				+ "Copyright 2015, Brightwood Ltd.\n"
				+ "\n"
				+ "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at \n"
				+ "\n"
				+ "    http://www.apache.org/licenses/LICENSE-2.0\n"
				+ "\n"
				+ "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.  See the License for the specific language governing permissions and limitations under the License.\n"
				+ "\n"
				+ "\n");
		scrollPane.setViewportView(txtLicenseAgreement);
		// setText on the event thread leaves the caret at the end of the text, which scrolls the
		// view to the bottom. Putting the caret back at 0 opens the agreement at its first line.
		txtLicenseAgreement.setCaretPosition(0);
		
		lblEnduserLicenseAgreement = new JLabel("End-User License Agreement");
		lblEnduserLicenseAgreement.setFont(new Font("Dialog", Font.BOLD, 18));
		lblEnduserLicenseAgreement.setBounds(12, 4, 338, 33);
		licensePanel.add(lblEnduserLicenseAgreement);
		
		JLabel lblVersion = new JLabel("v3.00b");
		lblVersion.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblVersion.setBounds(12, 312, 389, 20);
		licensePanel.add(lblVersion);
		
		// Error screen; only update switches to it, when the worker reports state -1.
		errorPanel = new JPanel();
		contentPane.add(errorPanel, "errorPanel");
		errorPanel.setLayout(null);
		
		JLabel lblSomethingWentWrong = new JLabel("Something went wrong...");
		lblSomethingWentWrong.setFont(new Font("Dialog", Font.BOLD, 18));
		lblSomethingWentWrong.setBounds(12, 12, 578, 33);
		errorPanel.add(lblSomethingWentWrong);
		
		JButton btnErrorClose = new JButton("Close");
		// The only way out of the error screen is to exit; there is no retry path.
		btnErrorClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});
		btnErrorClose.setBounds(434, 265, 156, 55);
		errorPanel.add(btnErrorClose);
		
		lblifYouDo = new JLabel("<html>If you do not know what this means, please visit the Support section of our website, at:<br><br>\n<b><a href=http://www.brightwood.example/support/>http://www.brightwood.example/support/</a></b><br><br>Or email us at: <b>support@brightwood.example</b<");
		lblifYouDo.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblifYouDo.setBounds(12, 135, 578, 120);
		errorPanel.add(lblifYouDo);
		
		// Filled by update with the worker's message and exception. It is read-only, with the
		// window background so it looks like a label while its text can still be selected and
		// copied.
		txtExceptionMessage = new JTextArea();
		txtExceptionMessage.setWrapStyleWord(true);
		txtExceptionMessage.setLineWrap(true);
		txtExceptionMessage.setForeground(new Color(128, 0, 0));
		txtExceptionMessage.setFont(new Font("Dialog", Font.BOLD, 12));
		txtExceptionMessage.setBackground(SystemColor.window);
		txtExceptionMessage.setEditable(false);
		txtExceptionMessage.setBounds(12, 57, 578, 66);
		errorPanel.add(txtExceptionMessage);
		
		// Shown first by checkMemoryCard, before any checks run. Its nested warning card then
		// decides which message stays visible if the checks fail.
		cardCheckPanel = new JPanel();
		contentPane.add(cardCheckPanel, "cardCheckPanel");
		cardCheckPanel.setLayout(null);
		
		chkContinueAnyway = new JCheckBox("I know what I am doing. Continue anyway.");
		// Same caption toggle as the license checkbox. The action is decided again in the button
		// handler.
		chkContinueAnyway.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				if(chkContinueAnyway.isSelected()) {
					btnWrongCardClose.setText("Continue");
				} else {
					btnWrongCardClose.setText("Close");
				}

			}
		});
		btnWrongCardClose = new JButton("Close");
		// With the override ticked, this goes to the camera-choice screen after either warning,
		// firmware or directory. Continue there stays disabled until the dropdown holds a camera
		// that matches.
		btnWrongCardClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chkContinueAnyway.isSelected()) {
					cardLayout.show(contentPane, "introPanel");
				} else {
					System.exit(0);
				}
			}
		});
		btnWrongCardClose.setBounds(434, 265, 156, 55);
		cardCheckPanel.add(btnWrongCardClose);
		// The override checkbox and button belong to the outer card-check panel, so they stay
		// visible whichever warning card is showing.
		chkContinueAnyway.setBounds(12, 281, 414, 23);
		cardCheckPanel.add(chkContinueAnyway);
		
		// Holds the three warning cards at fixed bounds above the shared checkbox and button.
		cardWarningPanel = new JPanel();
		cardWarningPanel.setBounds(12, 0, 578, 261);
		cardCheckPanel.add(cardWarningPanel);
		warningPanelLayout = new CardLayout(0, 0);
		cardWarningPanel.setLayout(warningPanelLayout);
		
		// Added first, so this "checking" message is what the user sees until checkMemoryCard
		// picks a warning or leaves the screen.
		defaultCardWarningPanel = new JPanel();
		cardWarningPanel.add(defaultCardWarningPanel, "defaultCardWarningPanel");
		defaultCardWarningPanel.setLayout(null);
		
		label_1 = new JLabel("Checking your memory card...");
		label_1.setFont(new Font("Dialog", Font.BOLD, 18));
		label_1.setBounds(0, 0, 578, 33);
		defaultCardWarningPanel.add(label_1);
		
		lblthisShouldNot = new JLabel("<html>This should not take more than a second or two.");
		lblthisShouldNot.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblthisShouldNot.setBounds(0, 31, 560, 40);
		defaultCardWarningPanel.add(lblthisShouldNot);
		
		// Firmware warning. The three placeholder value labels below are filled by
		// warnWrongFirmware before it is shown.
		firmwareVersionPanel = new JPanel();
		firmwareVersionPanel.setLayout(null);
		cardWarningPanel.add(firmwareVersionPanel, "firmwareVersionWarningPanel");
		
		label_3 = new JLabel("Warning!");
		label_3.setFont(new Font("Dialog", Font.BOLD, 18));
		label_3.setBounds(0, 12, 578, 33);
		firmwareVersionPanel.add(label_3);
		
		lblyourMemoryCard_1 = new JLabel("<html>According to your memory card, your camera does not have the latest  firmware version installed. You need to make sure your camera is running the latest firmware from gopro.com, before you can use this installer.\n<br><br>\nPlease visit <a href=http://gopro.com/support/product-updates-support/>http://gopro.com/support/product-updates-support/</a> and follow the official instructions for updating your camera firmware to the latest version. Then, you can run this installer again.");
		lblyourMemoryCard_1.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblyourMemoryCard_1.setBounds(0, 43, 560, 117);
		firmwareVersionPanel.add(lblyourMemoryCard_1);
		
		label_camtype = new JLabel("Camera type:");
		label_camtype.setFont(new Font("Dialog", Font.PLAIN, 12));
		label_camtype.setBounds(10, 172, 113, 15);
		firmwareVersionPanel.add(label_camtype);
		
		label_inst = new JLabel("Installed firmware:");
		label_inst.setFont(new Font("Dialog", Font.PLAIN, 12));
		label_inst.setBounds(10, 199, 146, 15);
		firmwareVersionPanel.add(label_inst);
		
		label_req = new JLabel("Required firmware (latest):");
		label_req.setFont(new Font("Dialog", Font.PLAIN, 12));
		label_req.setBounds(10, 226, 201, 15);
		firmwareVersionPanel.add(label_req);
		
		// Placeholder text; warnWrongFirmware replaces it with the camera type read from
		// version.txt.
		lblCameraType = new JLabel("cameraType");
		lblCameraType.setBounds(217, 172, 164, 15);
		firmwareVersionPanel.add(lblCameraType);
		
		lblCurrentFirmware = new JLabel("currentFirmware");
		lblCurrentFirmware.setBounds(217, 199, 164, 15);
		firmwareVersionPanel.add(lblCurrentFirmware);
		
		lblRequiredFirmware = new JLabel("requiredFirmware");
		lblRequiredFirmware.setBounds(217, 226, 343, 15);
		firmwareVersionPanel.add(lblRequiredFirmware);
		
		// Directory warning, shown when the folders or a usable version.txt are missing.
		// lblDirWarningCardPath on it shows the resolved working directory.
		directoryWarningPanel = new JPanel();
		cardWarningPanel.add(directoryWarningPanel, "directoryWarningPanel");
		directoryWarningPanel.setLayout(null);
		
		lblWarning = new JLabel("Warning!");
		lblWarning.setFont(new Font("Dialog", Font.BOLD, 18));
		lblWarning.setBounds(0, 0, 578, 33);
		directoryWarningPanel.add(lblWarning);
		
		lblyourMemoryCard = new JLabel("<html>This location does not contain the DCIM or MISC folders, or a valid version.txt file that are expected to be on the memory card.  The camera creates these files when you format the card in the camera.  Are you sure you are running the installer from your memory card?  If not, close this window and follow the steps below.\n<br><br>\nBefore proceeding, it is recommended that you 1) format the card in the camera, 2) remove the card from the camera and connect card to your computer (via card reader slot, NOT via USB cable to camera), 3) drag or copy the installer file to the card, and 4) double-click the installer file on the card.\n<br><br>\nIf you know what you are doing and are absolutely sure the installer is running from your memory card, you can check the box below and continue anyway.");
		lblyourMemoryCard.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblyourMemoryCard.setBounds(0, 74, 578, 187);
		directoryWarningPanel.add(lblyourMemoryCard);
		
		lblItLooksLike = new JLabel("It looks like your memory card is located in:");
		lblItLooksLike.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblItLooksLike.setBounds(0, 33, 386, 15);
		directoryWarningPanel.add(lblItLooksLike);
		
		introPanel = new JPanel();
		contentPane.add(introPanel, "introPanel");
		introPanel.setLayout(null);
		
		btnIntroNext = new JButton("Continue");
		// Starts disabled. cameraTypeSelectionChanged enables it only when the selected dropdown
		// entry equals some camera's dropdownString, which keeps currentCamera non-null for
		// startUpdateProcess.
		btnIntroNext.setEnabled(false);
		btnIntroNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				startUpdateProcess();
			}
		});
		btnIntroNext.setBounds(434, 265, 156, 55);
		introPanel.add(btnIntroNext);
		
		cameraSelectionBox = new JComboBox();
		// JComboBox sends a deselect event and a select event for one change, and this listener
		// does not filter them, so cameraTypeSelectionChanged can run twice. That is harmless
		// because it reads only the current selection.
		cameraSelectionBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				cameraTypeSelectionChanged();
			}
		});
		cameraSelectionBox.setBackground(Color.WHITE);
		// Entry 0 is the placeholder. checkMemoryCard passes Camera.dropdownIndex straight to
		// setSelectedIndex, so reordering these entries changes which one a detected camera
		// selects.
		cameraSelectionBox.setModel(new DefaultComboBoxModel(new String[] {"[Pick your camera type]", "Hero3 Black", "Hero3 Plus Silver", "Hero3 Plus Black", "Hero4 Silver", "Hero4 Black"}));
		cameraSelectionBox.setBounds(78, 240, 268, 24);
		introPanel.add(cameraSelectionBox);
		
		lblHello = new JLabel("Welcome!");
		lblHello.setFont(new Font("Dialog", Font.BOLD, 18));
		lblHello.setBounds(12, 12, 578, 33);
		introPanel.add(lblHello);
		
		lblWhatKindOf = new JLabel("What kind of camera do you have?");
		lblWhatKindOf.setBounds(78, 220, 268, 15);
		introPanel.add(lblWhatKindOf);
		
		lblTheUpdateWill = new JLabel("The update will be installed to:");
		lblTheUpdateWill.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblTheUpdateWill.setBounds(12, 57, 249, 15);
		introPanel.add(lblTheUpdateWill);
		
		// Placeholder that checkMemoryCard overwrites with the canonical working directory.
		lblUserCardPath = new JLabel("/some/path");
		lblUserCardPath.setLabelFor(directoryWarningPanel);
		
		lblDirWarningCardPath = new JLabel("/some/path");
		lblDirWarningCardPath.setBounds(12, 53, 542, 15);
		directoryWarningPanel.add(lblDirWarningCardPath);
		
		lblUserCardPath.setBounds(32, 86, 496, 15);
		introPanel.add(lblUserCardPath);
		
		JLabel lblIfThisIs = new JLabel("<html>If this is not where your memory card is located, close this window, drag or copy the installer file to your memory card, and double-click on it from there.\n<br><br>\nThe camera model below is auto-selected for you based on files from your memory card.  Please verify this matches your camera and only change this if you are sure your camera is different.");
		lblIfThisIs.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblIfThisIs.setBounds(12, 113, 578, 90);
		introPanel.add(lblIfThisIs);
		
		// This internet-connection notice is hidden or shown by cameraTypeSelectionChanged. It is
		// visible only while the selected camera uses the patched-update path.
		lblHero4InternetWarning = new JLabel("<html>Before proceeding, please make sure you have a working internet connection to download the latest firmware.");
		lblHero4InternetWarning.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblHero4InternetWarning.setBounds(12, 280, 404, 40);
		introPanel.add(lblHero4InternetWarning);
		
		// Success screen, reached through showSuccessPanel either from update at state 6 or from
		// the progress screen's Continue button.
		successPanel = new JPanel();
		contentPane.add(successPanel, "successPanel");
		successPanel.setLayout(null);
		
		btnSuccessClose = new JButton("Close");
		btnSuccessClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		btnSuccessClose.setBounds(440, 270, 150, 50);
		successPanel.add(btnSuccessClose);
		
		// Nested card panel. showSuccessPanel picks the patching or extraction instructions by the
		// current camera.
		successMessagePanel = new JPanel();
		successMessagePanel.setBounds(12, 12, 578, 246);
		successPanel.add(successMessagePanel);
		successMessagePanelLayout = new CardLayout(0, 0);
		successMessagePanel.setLayout(successMessagePanelLayout);
		
		// Added first, so it is the default until showSuccessPanel chooses.
		patchingSuccessMessagePanel = new JPanel();
		successMessagePanel.add(patchingSuccessMessagePanel, "patchingSuccessMessagePanel");
		patchingSuccessMessagePanel.setLayout(null);
		
		label_9 = new JLabel("Success!");
		label_9.setFont(new Font("Dialog", Font.BOLD, 18));
		label_9.setBounds(0, 0, 578, 33);
		patchingSuccessMessagePanel.add(label_9);
		
		lblPatchingInstructions = new JLabel("<html>\nTo install the update onto your camera, please do the following:\n<br>\n 1. Close this window\n<br>\n 2. Properly eject the memory card from your computer.\n<br>\n 3. Make sure your camera's battery is fully charged.\n<br>\n 4. Insert the memory card into your camera.\n<br>\n 5. Turn on the camera.\n<br>\n 6. Wait a few minutes for the update to be installed.");
		lblPatchingInstructions.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPatchingInstructions.setBounds(0, 84, 578, 162);
		patchingSuccessMessagePanel.add(lblPatchingInstructions);
		
		label = new JLabel("Important! Please read this:");
		label.setFont(new Font("Dialog", Font.BOLD, 18));
		label.setBounds(0, 76, 578, 33);
		patchingSuccessMessagePanel.add(label);
		
		lblTheModifiedCamera = new JLabel("The modified camera update files have been copied to your memory card.");
		lblTheModifiedCamera.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblTheModifiedCamera.setBounds(0, 33, 519, 15);
		patchingSuccessMessagePanel.add(lblTheModifiedCamera);
		
		extractionSuccessMessagePanel = new JPanel();
		successMessagePanel.add(extractionSuccessMessagePanel, "extractionSuccessMessagePanel");
		extractionSuccessMessagePanel.setLayout(null);
		
		lblExtractionInstructions = new JLabel("<html>\nTo complete the installation, please do the following:<br>\n 1. Close this window\n<br>\n 2. Properly eject the memory card from your computer.\n<br>\n 3. Make sure your camera's battery is fully charged.\n<br>\n 4. Insert the memory card into your camera.\n<br>\n 5. Turn on the camera.\n<br>\n 6. The installation will begin after 15 seconds. If this does not happen, turn off the camera and remove the battery for a minute, or use a different memory card, then try again.");
		lblExtractionInstructions.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblExtractionInstructions.setBounds(0, 90, 578, 156);
		extractionSuccessMessagePanel.add(lblExtractionInstructions);
		
		label_8 = new JLabel("Success!");
		label_8.setFont(new Font("Dialog", Font.BOLD, 18));
		label_8.setBounds(0, 0, 578, 33);
		extractionSuccessMessagePanel.add(label_8);
		
		JLabel lbltheInstallationFiles = new JLabel("<html>The installation files have been saved to your card.");
		lbltheInstallationFiles.setFont(new Font("Dialog", Font.PLAIN, 12));
		lbltheInstallationFiles.setBounds(0, 32, 519, 15);
		extractionSuccessMessagePanel.add(lbltheInstallationFiles);
		
		lblImportantPleaseRead = new JLabel("Important! Please read this:");
		lblImportantPleaseRead.setFont(new Font("Dialog", Font.BOLD, 18));
		lblImportantPleaseRead.setBounds(0, 76, 578, 33);
		extractionSuccessMessagePanel.add(lblImportantPleaseRead);
		
		// Progress screen, shown by startUpdateProcess. From then on its label and bar are written
		// only by update.
		updateProgressPanel = new JPanel();
		contentPane.add(updateProgressPanel, "updateProgressPanel");
		updateProgressPanel.setLayout(null);
		
		progressBar = new JProgressBar();
		progressBar.setBounds(12, 217, 578, 22);
		updateProgressPanel.add(progressBar);
		// With the default minimum of 0, the worker's progress is read as a percentage. For
		// example, a progress of 40 fills 40 percent, and the bar's model clamps values outside
		// 0..100.
		progressBar.setMaximum(100);
		
		lblStatus = new JLabel("Ready.");
		lblStatus.setBounds(12, 193, 578, 22);
		updateProgressPanel.add(lblStatus);
		
		btnContinue = new JButton("Continue");
		// Enabled by update when the worker reaches state 6; update also switches to the success
		// screen at the same time.
		btnContinue.setEnabled(false);
		btnContinue.setBounds(440, 270, 150, 50);
		updateProgressPanel.add(btnContinue);
		
		// Nested card panel whose patching or extraction text is chosen in startUpdateProcess
		// before the screen is shown.
		progressMessagePanel = new JPanel();
		progressMessagePanel.setBounds(12, 12, 578, 182);
		updateProgressPanel.add(progressMessagePanel);
		progressMessagePanelLayout = new CardLayout(0, 0);
		progressMessagePanel.setLayout(progressMessagePanelLayout);
		
		JPanel extractionProgressMessagePanel = new JPanel();
		progressMessagePanel.add(extractionProgressMessagePanel, "extractionProgressMessagePanel");
		extractionProgressMessagePanel.setLayout(null);
		
		JLabel lblpleaseWaitA = new JLabel("<html>Please wait a few minutes while we extract the necessary installation files to your memory card.\n<br><br>\nIf this takes more than a few minutes, please check your memory card.");
		lblpleaseWaitA.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblpleaseWaitA.setBounds(0, 45, 578, 90);
		extractionProgressMessagePanel.add(lblpleaseWaitA);
		
		JLabel label_7 = new JLabel("Extracting the installation files...");
		label_7.setFont(new Font("Dialog", Font.BOLD, 18));
		label_7.setBounds(0, 0, 578, 33);
		extractionProgressMessagePanel.add(label_7);
		
		JPanel patchingProgressMessagePanel = new JPanel();
		progressMessagePanel.add(patchingProgressMessagePanel, "patchingProgressMessagePanel");
		patchingProgressMessagePanel.setLayout(null);
		
		JLabel label_4 = new JLabel("Preparing the firmware update for your camera...");
		label_4.setFont(new Font("Dialog", Font.BOLD, 18));
		label_4.setBounds(0, 0, 578, 33);
		patchingProgressMessagePanel.add(label_4);
		
		JLabel lblpleaseWaitA_1 = new JLabel("<html>Please wait a few minutes while we create the files for the firmware update and copy them to your memory card.\n<br><br>\nSome of the necessary files will be downloaded directly from gopro.com. This may take a few minutes, depending on the speed of your internet connection.");
		lblpleaseWaitA_1.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblpleaseWaitA_1.setBounds(0, 45, 578, 90);
		patchingProgressMessagePanel.add(lblpleaseWaitA_1);
		// Attached after the layout code; the order does not matter because the button stays
		// disabled until the work finishes.
		btnContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showSuccessPanel();
			}
		});
		
		
		
	}

	/**
	 * Reads MISC/version.txt relative to the working directory and, only when both keys are
	 * present, stores the camera type and firmware version. Returns false if the file is missing,
	 * unparsable or not a JSON object, or if either key is absent.
	 */
	private boolean readCameraVersion() {
		
		//Check for version file
		File versionFile = new File("MISC/version.txt");
		
		if(!versionFile.exists())
		{
			return false;
		}
		
		JSONObject version;
		
		// A failed read, bad JSON, or a top-level value that is not an object (the cast is inside
		// the try) all end up here and count as "no version info".
		try (FileReader fr = new FileReader(versionFile))
		{
		JSONParser parser=new JSONParser();
		version = (JSONObject) parser.parse(fr);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// The parser returns null for a bare JSON null literal, which is treated as having no
		// version.
		if(version == null) return false;
		
		// Both values are cast to String, so the file is expected to hold them as JSON strings.
		String ver = (String) version.get("firmware version");
		String type = (String) version.get("camera type");
		
		if(ver == null || type == null) return false;
		
		// Both fields are assigned together, and only after both keys are found, so a partial file
		// leaves both at their earlier values.
		cameraTypeString = type;
		cameraFirmwareVersionString = ver;
		
		return true;
	}
	
	/**
	 * Both names are resolved against the working directory. exists() is true for a plain file as
	 * well as a folder, so this checks only that the names are present.
	 */
	private boolean hasStandardDirectories() {
		if(new File("DCIM").exists() && new File("MISC").exists()) return true;
		
		return false;
	}
	
	
	/**
	 * Runs once the license is accepted. It shows the card-check screen, records the working
	 * directory as the card location, and then either moves to the camera-choice screen with a
	 * camera preselected or leaves a firmware or directory warning showing.
	 */
	private void checkMemoryCard()
	{
		// The iterator is taken up front but used only on the path where version.txt was read.
		Iterator<Camera> iterator = (backgroundThread.cameraList).iterator();
		
		cardLayout.show(contentPane, "cardCheckPanel");
		
		File wd = new File(".");
		// Printed for diagnostics; cardPath below is the canonical form, with "." and links
		// resolved.
		System.out.println(wd.getAbsolutePath());
		try {
			cardPath = wd.getCanonicalPath();
		} catch (IOException e) {
			// On failure, cardPath keeps its earlier value, which is "<unknown>" on the first run.
			e.printStackTrace();
		}
		
		lblUserCardPath.setText(cardPath);
		
		// Missing folders and an unusable version.txt both fall through to the directory warning
		// at the end.
		if(hasStandardDirectories())
		{
			if(readCameraVersion())
			{
				System.out.println("Read camera version: <"+cameraTypeString+">");
				
				// Reset to the placeholder first so that selecting the matched camera is a real
				// change and fires the item listener.
				cameraSelectionBox.setSelectedIndex(0);
				// Cleared so that a camera type matching no modelString leaves no earlier camera
				// selected.
				backgroundThread.currentCamera = null;
				
				// No break, so if several cameras share a modelString the last one in cameraList
				// wins.
				while(iterator.hasNext())
				{
					Camera c = iterator.next();
					if(c.modelString.equals(cameraTypeString))
					{
						backgroundThread.currentCamera = c;
						// This fires the item listener, which sets currentCamera again by matching
						// dropdownString, so the dropdown entry at dropdownIndex decides the final
						// camera.
						cameraSelectionBox.setSelectedIndex(c.dropdownIndex);
					}
				}
				
				System.out.println("Read firmware version: <"+cameraFirmwareVersionString+">");
				
				Camera cc = backgroundThread.currentCamera;
				
				// The firmware check runs only when a camera matched and it does not use the
				// patched-update path. An unmatched type goes straight to the camera-choice
				// screen.
				if(cc != null && !cc.isPatchedUpdate() && !cc.versionSupported(cameraFirmwareVersionString)) {
					warnWrongFirmware(cc.getRequiredVersionText());
					// Leaves the card-check screen showing the firmware warning; the override
					// checkbox is still the only way forward.
					return;
				}
				

				// Called directly because setSelectedIndex fires no event when the index is
				// already selected, for example when nothing matched and the placeholder stays.
				// This keeps the Continue button and the notice in step with the selection.
				cameraTypeSelectionChanged();
				cardLayout.show(contentPane, "introPanel");
				return;
			}
		}
		
		// Reached when folders or version.txt are missing. The card-check screen stays up with the
		// directory warning in place of the "checking" message.
		lblDirWarningCardPath.setText(cardPath);
		warningPanelLayout.show(cardWarningPanel, "directoryWarningPanel");
		return;
	}
	
	/**
	 * Switches the nested warning card and fills its three value labels. The caller returns
	 * straight after, so this warning remains the visible screen.
	 */
	private void warnWrongFirmware(String requiredVersion)
	{
		System.out.println("Required firmware version for this camera: "+ requiredVersion);
		warningPanelLayout.show(cardWarningPanel, "firmwareVersionWarningPanel");
		lblCameraType.setText(cameraTypeString);
		lblCurrentFirmware.setText(cameraFirmwareVersionString);
		lblRequiredFirmware.setText(requiredVersion);
	}
	
	/**
	 * Reached only from the camera-choice Continue button, which is enabled only after a camera
	 * matched, so currentCamera is non-null here.
	 */
	protected void startUpdateProcess() {
		
		if(backgroundThread.currentCamera.isPatchedUpdate())
			progressMessagePanelLayout.show(progressMessagePanel, "patchingProgressMessagePanel");
		else
			progressMessagePanelLayout.show(progressMessagePanel, "extractionProgressMessagePanel");
		
		cardLayout.show(contentPane, "updateProgressPanel");
		
		// Registered before the work starts, so the worker's first notification reaches update.
		backgroundThread.addObserver(this);
		backgroundThread.doFirmwareUpdate();
		
	}

	/**
	 * Syncs currentCamera, the internet notice and the Continue button with the dropdown text.
	 * Both controls are reset first and turned back on only when a camera's dropdownString equals
	 * the selected item.
	 */
	protected void cameraTypeSelectionChanged() {
		String cameraType = (String) cameraSelectionBox.getSelectedItem();
		Iterator<Camera> iterator = (backgroundThread.cameraList).iterator();
		
		lblHero4InternetWarning.setVisible(false);
		// If nothing matches, for example on the placeholder entry, currentCamera keeps its
		// earlier value, but the disabled button stops startUpdateProcess from using it.
		btnIntroNext.setEnabled(false);
		
		while(iterator.hasNext()) {
			Camera c = iterator.next();
			// No break, so when two cameras share a dropdownString the last one in the list is
			// kept.
			if(c.dropdownString.equals(cameraType)) {
				backgroundThread.currentCamera = c;
				if(backgroundThread.currentCamera.isPatchedUpdate()) {
					lblHero4InternetWarning.setVisible(true);
				} else {
					lblHero4InternetWarning.setVisible(false);
				}
				btnIntroNext.setEnabled(true);
			}
		}
		
		// Printed for diagnostics; it shows whatever camera is current, even when the selection
		// matched none.
		System.out.println("Current camera set to: " + backgroundThread.currentCamera);
		
	}

	/**
	 * Picks the instruction text before switching screens, so the success screen never shows the
	 * wrong card. It is called by update at state 6 and by the progress screen's Continue button.
	 */
	protected void showSuccessPanel() {
		if(backgroundThread.currentCamera.isPatchedUpdate())
			successMessagePanelLayout.show(successMessagePanel, "patchingSuccessMessagePanel");
		else
			successMessagePanelLayout.show(successMessagePanel, "extractionSuccessMessagePanel");
		
		cardLayout.show(contentPane, "successPanel");
	}

	/**
	 * Observer callback from the worker. Each call copies the status text and progress, and then
	 * acts on two state codes: -1 switches to the error screen and 6 finishes. Any other state
	 * only refreshes the label and bar.
	 */
	@Override
	public void update(Observable observable, Object arg) 
	{
		// The cast assumes only a BackgroundWorkThread ever notifies this frame;
		// startUpdateProcess registers it with no other observable.
		BackgroundWorkThread t = (BackgroundWorkThread) observable;
		
		lblStatus.setText(t.statusMessage);
		
		progressBar.setValue(t.progress);
		
		// -1: the background work failed
		if(t.state == -1)
		{
			cardLayout.show(contentPane, "errorPanel");
			
			// Without an exception only the message is shown. Otherwise the exception's toString
			// is added after a blank line, for example "Copy failed" followed by the exception's
			// class and message.
			if(t.lastException == null) {
				txtExceptionMessage.setText(t.lastExceptionMessage);
			} else {
				txtExceptionMessage.setText(t.lastExceptionMessage+"\n\n"+t.lastException.toString());
			}
		}
		
		// 6: the background work finished
		if(t.state == 6) {
			// The button is enabled as well as the screen being switched here, so the progress
			// screen's Continue can also reach the success screen if that screen is shown again.
			btnContinue.setEnabled(true);
			showSuccessPanel();
		}
	}
}
