/**
 * One camera model the installer supports, one per real entry of frmMain's cameraSelectionBox.
 * BackgroundWorkThread creates them all into its cameraList.
 */
public class Camera {
	// The model name as the camera writes it under "camera type" in MISC/version.txt.
	String modelString;
	// Must equal this camera's entry in cameraSelectionBox, at dropdownIndex.
	String dropdownString;
	int dropdownIndex;
	// The firmware the installer needs on the camera, the latest official one.
	private String requiredVersion;
	// The installer's own files for this camera are bundled as /install/<archiveName>.zip. For a
	// patched update, the official update is downloaded as <archiveName>/UPDATE.zip.
	String archiveName;
	private boolean patchedUpdate;

	public Camera(String modelString, String dropdownString, int dropdownIndex, String requiredVersion, String archiveName, boolean patchedUpdate) {
		this.modelString = modelString;
		this.dropdownString = dropdownString;
		this.dropdownIndex = dropdownIndex;
		this.requiredVersion = requiredVersion;
		this.archiveName = archiveName;
		this.patchedUpdate = patchedUpdate;
	}

	/**
	 * True when the install downloads the latest official firmware update and modifies it, false
	 * when the installation files are extracted from the installer.
	 */
	public boolean isPatchedUpdate() {
		return patchedUpdate;
	}

	public boolean versionSupported(String version) {
		// Exact match only: any other version, a newer one included, counts as unsupported. A null
		// version throws.
		return version.equals(requiredVersion);
	}

	public String getRequiredVersionText() {
		return requiredVersion;
	}
}
