// Class to hold settings
class Settings{
	/**
	 * Codes for the alt field; setString writes 0 to 3 as "none", "ft", "m" and "both", and any
	 * other value as an empty altitude entry.
	 */
	public static final int ALT_HIDDEN = 0;
	public static final int ALT_FEET = 1;
	public static final int ALT_METERS = 2;
	public static final int ALT_BOTH = 3;
	
	/**
	 * Codes for the temp field, written by setString as "none", "c" or "f".
	 */
	public static final int TEMP_HIDDEN = 0; 
	public static final int TEMP_C = 1;
	public static final int TEMP_F = 2;
	
	/**
	 * Codes for the accel field; ACCEL_SHOWN is written as "full", not "shown".
	 */
	public static final int ACCEL_HIDDEN = 0;
	public static final int ACCEL_COMPACT = 1;
	public static final int ACCEL_SHOWN = 2;
	public static final int ACCEL_AXISONLY = 3;

	/**
	 * Boolean aliases: GENERIC_SHOWN and GENERIC_ENABLE are both true, and GENERIC_HIDDEN and
	 * GENERIC_DISABLE are both false, so each pair can be used in place of the other.
	 */
	public static final boolean GENERIC_HIDDEN = false;
	public static final boolean GENERIC_SHOWN = true;
	public static final boolean GENERIC_ENABLE = true;
	public static final boolean GENERIC_DISABLE = false;
	
	/**
	 * Only ACCEL_DEC_LONG changes the output: setString then adds "accel_places=2".
	 * ACCEL_DEC_SHORT writes no line at all.
	 */
	public static final int ACCEL_DEC_SHORT = 0;
	public static final int ACCEL_DEC_LONG = 1;
	
	public static final int GPS_DIST_DEC_SHORT = 0;
	public static final int GPS_DIST_DEC_LONG = 1;
	
	/**
	 * GPS_SPEED_KMH is written as "kph" in the settings text.
	 */
	public static final int GPS_SPEED_HIDDEN = 0;
	public static final int GPS_SPEED_KMH = 1;
	public static final int GPS_SPEED_MPH = 2;
	
	public static final int GPS_DIST_HIDDEN = 0;
	public static final int GPS_DIST_KM = 1;
	public static final int GPS_DIST_MILES = 2;
	
	/**
	 * Filter levels are zero or negative. setString writes these four by name and writes any other
	 * value as a plain number, so an alt_filter of 5 becomes "alt_filter=5".
	 */
	public static final int FILTER_NONE = 0;
	public static final int FILTER_LOW = -1;
	public static final int FILTER_MED = -2;
	public static final int FILTER_HIGH = -3;
	
	/**
	 * Codes for gps_speed_type, written as "horizontal", "vertical" or "both".
	 */
	public static final int GPS_SPEED_TYPE_HORIZ = 0;
	public static final int GPS_SPEED_TYPE_VERT = 1;
	public static final int GPS_SPEED_TYPE_BOTH = 2;

	/**
	 * offset is not part of setString's output; only altString reads it.
	 */
	int offset;
	int alt;
	int temp;
	int accel;
	boolean gbar;
	boolean csv;
	int accel_dec;
	int min_delta;
	int gps_lag;
	int gps_speed;
	int gps_dist;
	int gps_dist_dec;
	int alt_filter;
	int accel_filter;
	boolean id_pins;
	boolean gpx;
	boolean heading;
	int speed_window;
	boolean haptics;
	int gps_dist_interval;
	int gps_speed_limit;
	boolean glide;
	int gps_rate;
	int gps_nav_mode;
	int gps_speed_type;
	int gps_hw_lag;

	/**
	 * Builds the settings text as key=value lines, each ended with "\r\n", in a fixed order.
	 * Switches without a default case still write the key when the code is out of range, leaving
	 * its value empty. For example, temp=9 yields "temperature=" followed directly by "\r\n".
	 */
	public String setString(){
		
		String output = "";
		output += "altitude=";
		switch(alt){
			case ALT_HIDDEN:
				output += "none";
				break;
			case ALT_FEET:
				output += "ft";
				break;
			case ALT_METERS:
				output += "m";
				break;
			case ALT_BOTH:
				output += "both";
				break;
		}
		output += "\r\n";
		
		output +="alt_filter=";
		switch(alt_filter){
			case FILTER_NONE:
				output += "none";
				break;
			case FILTER_LOW:
				output += "low";
				break;
			case FILTER_MED:
				output += "medium";
				break;
			case FILTER_HIGH:
				output += "high";
				break;
			default:
				output += Integer.toString(alt_filter);
				break;
		}
		
		output += "\r\n";
		output += "accel=";
		switch(accel){
			case ACCEL_HIDDEN:
				output += "none";
				break;
			case ACCEL_COMPACT:
				output += "compact";
				break;
			case ACCEL_SHOWN:
				output += "full";
				break;
			case ACCEL_AXISONLY:
				output += "axisonly";
				break;
		}
		
		output += "\r\n";	
		output += "gbar=";
		output += (gbar ? "yes" : "no");
		output += "\r\n";
		
		output +="accel_filter=";
		switch(accel_filter){
			case FILTER_NONE:
				output += "none";
				break;
			case FILTER_LOW:
				output += "low";
				break;
			case FILTER_MED:
				output += "medium";
				break;
			case FILTER_HIGH:
				output += "high";
				break;
			default:
				output += Integer.toString(accel_filter);
				break;
		}
		output += "\r\n";
		output += "gps_speed=";
		switch(gps_speed){
			case GPS_SPEED_HIDDEN:
				output += "none";
				break;
			case GPS_SPEED_KMH:
				output += "kph";
				break;
			case GPS_SPEED_MPH:
				output += "mph";
				break;
		}
		output += "\r\n";
		
		output += "gps_dist=";
		switch(gps_dist){
			case GPS_DIST_HIDDEN:
				output += "none";
				break;
			case GPS_DIST_KM:
				output += "km";
				break;
			case GPS_DIST_MILES:
				output += "miles";
				break;
		}
		output += "\r\n";
		
		output += "heading=";
		output += heading ? "yes" : "no";
		output += "\r\n";

		output += "glide=" + (glide ? "yes" : "no") + "\r\n";
		
		output += "gps_speed_type=";
		switch(gps_speed_type){
			case GPS_SPEED_TYPE_HORIZ:
				output += "horizontal";
				break;
			case GPS_SPEED_TYPE_VERT:
				output += "vertical";
				break;
			case GPS_SPEED_TYPE_BOTH:
				output += "both";
				break;
		}
		
		output += "\r\n";
		output += "gpx=";
		output += gpx ? "yes" : "no";
		output += "\r\n";
		
		output += "temperature=";
		switch(temp){
			case TEMP_HIDDEN:
				output += "none";
				break;
			case TEMP_C:
				output += "c";
				break;
			case TEMP_F:
				output += "f";
				break;
		}
		
		
		output += "\r\n";
		output += "csv=";
		output += csv ? "yes" : "no";
		output += "\r\n";
		
		// From here on, several lines are written only when the value differs from an assumed
		// default. For example, a min_delta of 150 writes nothing, while 200 writes
		// "min_sub_delay=200". The key name differs from the field name.
		if(accel_dec == ACCEL_DEC_LONG){
			output += "accel_places=2\r\n";
		}
		if(min_delta != 150){
			output += "min_sub_delay=";
			output += Integer.toString(min_delta);
			output +="\r\n";
		}
		
		if(gps_dist_dec == GPS_DIST_DEC_LONG){
			output += "gps_dist_places=2\r\n";
		}
		
		// A gps_lag of 1000 and a gps_hw_lag of 0 are left out of the text.
		if(gps_lag != 1000  ){
			output += "gps_lag=";
			output += Integer.toString(gps_lag);
			output += "\r\n";
		}
		
		if(gps_hw_lag != 0){
			output += "gps_hw_lag=";
			output += Integer.toString(gps_hw_lag);
			output += "\r\n";
		}
		
		// id_pins is written only when it is true; false produces no line.
		if(id_pins){
			output += "id_pins=yes\r\n";
		}
		
		// A speed_window of zero is omitted.
		if(speed_window != 0){
			output += ("speed_window=" + Integer.toString(speed_window) + "\r\n");
		}
		
		output += "haptics=";
		output += (haptics ? "yes" : "no");
		output += "\r\n";
		// These four fields are always written as raw integers, with no named mapping and no
		// default check.
		output += "gps_nav_mode=" + Integer.toString(gps_nav_mode) + "\r\n";
		output += "gps_rate=" + Integer.toString(gps_rate) + "\r\n";
		output += "gps_speed_limit=" + Integer.toString(gps_speed_limit) + "\r\n";
		output += "gps_dist_interval=" + Integer.toString(gps_dist_interval) + "\r\n";
		return output;
	}
	
	/**
	 * Returns offset as decimal text; for example, an offset of -120 gives "-120".
	 */
	public String altString(){
		return Integer.toString(offset);

	}

}
