/*
 * Builds framed command packets for a sensor device and decodes its framed replies, its live
 * sample stream and its downloaded recording files into calibrated values. Every outgoing command
 * goes through string_packet_generator. Incoming frames pass Extract_Step1_data, which checks
 * length and checksum, and then Extract_data, where the first payload byte picks the handler. Live
 * GET_DATA payloads are decoded by unpack_data_raptor and file blocks (File_Bin2String) by
 * unpack_data. Both carry an incomplete tail in convert_buffer to the next call and convert raw
 * counts with the bias, full-scale and scale fields that a configuration reply or file header
 * sets. They fill per-type lists that callers drain through the get_ methods, and write each row
 * into the reusable Byte_data_list slots that go to the attached Storage.
 */
package com.britetra.GaitPro.Utility;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bribevik.util.math.Quaternion;

/**
 * One instance holds all decoding state for one device link: calibration fields, carry buffer,
 * counters and output lists. None of its methods is synchronized, so callers must keep decoding
 * and draining in order on their side.
 */
public class HW_interface {
    //Commands List
    private static final int START_SD = 0x68 ;
    /**
     * Opcodes become the first payload byte of a packet. Several share a value: SHOW_ME and
     * RENAME_FILE are both '[', and IMU_CONFIGURATION and SD_USB are both 'T' (0x54).
     */
    private static final int START_TRANSMIT = 0x50;
    public static final int START_OFFLINE = 0x47; // G
    public static final int START_ONLINE = 0x46; //F
    public static final int START_BOTH = 0x48; // H
    public static final int START_STOP = 0x49;// I
    public static final int START_UPLOAD = 0x4A;// J
    public static final int CLEAR_SD = 0x5E;
    private static final int OTG_CONNECT = 0x52; //R
    private static final int SD_USB = 0x54; //T
    public static final int REMOVE_FILE = 'c';
    public static final int REMOVE_DIR = 'S';
    private static final int RENAME_FILE = '[';
    public static final int IMU_CONFIGURATION = 'T';
    public static final int CAL1_DONE = 'Y';
    public static final int BAD_COMMUNICATION = 0x0E;
    public static final int GET_FILE_BLOCK = ']';
    public static final int SHOW_ME = '[';
    public static final int GET_ALL_TRIAL_COMPLETED = 0x36;
    public static final int DOWNLOAD_COMPLETED = 0x34;
    public static final int IMU_ACC_RANGE = 'f';
    private static final int GET_TRIGER = 'U';
    public static final int IMU_SAMPLE_RATE = 'X';
    public static final int GET_ALL_FILE_NAME = 'W';
    public static final int GET_ALL_DIR_NAME = 'Z';
    public static final int SHUTDOWN = 'g';
    public static final int MODULE_UPDATE = 'Q';

    //Command response
    private static final int ACK = 0xff;
    /**
     * Reply codes are matched against the first payload byte in Extract_data. For ACK and FAILD
     * the second byte names the command the reply answers, and that byte becomes Status_CODE.
     */
    public static final int GET_DATA = 'L';
    private static final int FAILD = 0xfe;
    public static final int GET_DEVICE_STATUS = 0x56;
    private static final int CALIBRATION = 'b';
    public static final int GET_INFO = 'd';

    //message response header definition:
    private static final int START_BYTE = 0x88;
    /**
     * START_BYTE opens every frame in both directions. The item codes below tag items inside
     * recorded samples; unpack_data matches only TRIGER by name and tests the others as the plain
     * numbers 101 to 107 and 109.
     */
    private static final int IMU_DATA = 'e';
    private static final int GNSS_DATA = 'g';
    private static final int BARO_DATA = 'f';
    private static final int HR_DATA = 'i';
    private static final int ECG_DATA = 'h';
    private static final int TIME_DATA = 'k';
    private static final int TRIGER = 'l';
    private static final int EULER = 'm';
    private static final int Battry_DATA = 'j';

    //file header column names
    public static final String TAG_AccX = "Acc_x";
    /**
     * get_File_Header writes these same strings as literals instead of using the constants, so
     * changing a tag here does not change the text header.
     */
    public static final String TAG_AccY = "Acc_y";
    public static final String TAG_AccZ = "Acc_z";
    public static final String TAG_Al = "Altitude";
    public static final String TAG_Bar = "Barometer";
    public static final String TAG_GyroX = "Gyro_x";
    public static final String TAG_GyroY = "Gyro_y";
    public static final String TAG_GyroZ = "Gyro_z";
    public static final String TAG_HR = "HR";
    public static final String TAG_Lat = "Latitude";
    public static final String TAG_Lon = "Longitude";
    public static final String TAG_MagX = "Mag_x";
    public static final String TAG_MagY = "Mag_y";
    public static final String TAG_MagZ = "Mag_Z";
    public static final String TAG_Time = "Time(ms)";
    //conversion parameters
    public static final double radian_toDegree = 57.29577951308232 * 1.0;
    /**
     * Number of slots in Byte_data_list after a configuration reply: one time slot, plus 9 for
     * ICM, 3 for MAG, 3 for ADX and 1 for BARO. It is static, so every instance shares and
     * overwrites the same value.
     */
    public static byte PARAM_COUNT = 0;
    /**
     * Set from byte 89 of the configuration reply, where 0xff becomes 2, and sent in the online
     * start command.
     */
    public int IMU_location_index;
    public String mac_address = "";
    /**
     * Module update block count from ACK and FAILD replies; a FAILD reply stores one less than the
     * count it reports.
     */
    public int Update_counter = 0;
    public String IMU_MODEL = "";
    /**
     * Result of Extract_data for the last frame that passed the length and checksum test.
     */
    public boolean Status = false;
    /**
     * False while a GET_DATA payload is being decoded and true once that payload is done.
     */
    public boolean unpacked = false;
    /**
     * While step2_calibration is true, magnetometer values are decoded as raw counts.
     * add_2_Maglist clears it and sets step3_calibration once enough distinct points are stored.
     */
    public boolean step1_calibration = false;
    public boolean step2_calibration = false;
    public boolean step3_calibration = false;
    public boolean calibration_mode = false;

    /**
     * Storage state from GET_DEVICE_STATUS. Only status codes 100 and 101 change these flags; any
     * other code leaves them as they were.
     */
    private boolean SD_availability = false;
    private boolean SD_selected = false;
    private boolean USB_availability = false;
    private boolean USB_selected = false;
    private double SD_size = 0;
    private double SD_Free_Size = 0;
    /**
     * Starts true until a device status reply says otherwise. The offline getters return their
     * fields only while it is true.
     */
    private boolean Offline_Capture_Status = true;
    private int Offline_Capture_Duration = 0;
    private int Offline_Capture_BodyLocation = 0;
    private String Offline_Capture_Name;

    /**
     * Number of stored magnetometer points past which add_2_Maglist moves calibration to step 3.
     */
    private int calibration_node = 1500;
    /**
     * Either 2, 4, 8 or 16 from Set_Acc_range, or the raw byte of a configuration reply. It is
     * sent in offline and combined start commands.
     */
    public int accRange;

    /**
     * Receives each decoded binary row. When it is null, rows stay only in the in-memory lists.
     */
    Storage mStorage;

    /**
     * Last live barometer value. It is added to every live IMU row, including rows whose record
     * had no barometer field.
     */
    double last_Baro;
    private float cameraPointX = 0.0f;
    private float cameraPointY = 0.0f;
    /**
     * Reference and current orientation for Get_Goniometer_value, replaced by set_init_Q and
     * set_last_Q. Both start as (0,0,0,1).
     */
    private Quaternion init_Q = new Quaternion(0,0,0,1);
    private Quaternion last_Q = new Quaternion(0,0,0,1);
    private double Goniameter_Roll = 0;
    private double Goniameter_Pitch = 0;
    private double Goniameter_Yaw = 0;
    private boolean isGoniometer = false;
    /**
     * Sensor enable mask. Bits 0 to 3 stand for IMU, MAG, ADX and barometer and are set by
     * set_active_sensor; the other bits keep their start value of 0xff. The mask goes into start
     * commands and is written to and read back from the binary file header.
     */
    private byte Active_SENSOR = (byte) 0xff;
    /**
     * Per-sample flags in unpack_data. Each is set when an item of its type is decoded, read when
     * the sample ends to pick the lists that get a row, and then cleared.
     */
    private boolean USE_IMU = false;
    private boolean USE_GNSS = false;
    private boolean USE_BAROMETER = false;
    private boolean USE_HR = false;
    private boolean USE_ECG = false;

    /**
     * Samples dropped by unpack_data on an unknown item type; clear_invalidData resets it.
     */
    public int invalidData = 0;
    /**
     * Distance per axis within which add_2_Maglist treats a new point as a duplicate of a stored
     * one.
     */
    private int mag_list_threashold = 10;
    private List<double[]> List_Mag_data = new ArrayList<double[]>(); // x , y , z
    private List<String> List_Dir_name = new ArrayList<String>();
    private List<String> List_file_name = new ArrayList<String>();
    private List<String> HW_INFO = new ArrayList<String>();
    /**
     * Time from the last time marker decoded from a file. It stamps the GNSS, barometer, HR, Euler
     * and event rows.
     */
    private double t_ms = 0;
    private List<double[]> List_IMU_data = new ArrayList<double[]>();
    private List<float[]> List_Q = new ArrayList<float[]>();
    private List<float[]> List_Euler = new ArrayList<float[]>();
    private List<double[]> List_GNSS_data = new ArrayList<double[]>();
    private List<double[]> List_Baro_data = new ArrayList<double[]>();
    private List<double[]> List_ECG_data = new ArrayList<double[]>();
    /**
     * For files each entry is {absolute offset of the marker, time}. For the live stream it is
     * {wrap count, wrap count × 65535 + record time}.
     */
    private List<Integer[]> List_Time_data = new ArrayList<Integer[]>();
    private List<double[]> List_HR_data = new ArrayList<double[]>();
    private List<Double> Event_List = new ArrayList<Double>();
    private List<String> List_TEXT_data = new ArrayList<String>();
    /**
     * Raw GET_DATA payload bytes, the frame counter included, drained by get_bin_data.
     */
    private List<Byte> List_BIN_data = new ArrayList<Byte>();
    /**
     * Holds 15 coefficients in load_Config's order: the accelerometer, gyro and magnetometer
     * biases (x, y, z each), the three full-scale divisors, then the three magnetometer scales.
     */
    private double[] IMU_CONFIG_COEF = new double[15];
    private int[] byte_ACCX = new int[2];
    private int[] byte_ACCY = new int[2];
    private int[] byte_ACCZ = new int[2];
    private int[] byte_GYROX = new int[2];
    private int[] byte_GYROY = new int[2];
    private int[] byte_GYROZ = new int[2];
    private int[] byte_MAGX = new int[2];
    private int[] byte_MAGY = new int[2];
    private int[] byte_MAGZ = new int[2];
    /**
     * Reusable output row: each slot holds one 8-byte little-endian double and is replaced with
     * set() for every sample, so the slots must exist first. A configuration reply or
     * set_imu_config_file_header creates them.
     */
    private List<byte[]> Byte_data_list = new ArrayList<>();
    /**
     * Latest calibrated file values; filter_update and make_datastring_line read them.
     */
    private double[] ACC = new double[3];
    private double[] GYRO = new double[3];
    private double[] MAG = new double[3];
    /**
     * Built for a GNSS item as {time, SIV byte, latitude × 1e-7, longitude × 1e-7, raw altitude}.
     */
    private double[] GNSS = new double[5];
    private double[] Baro_value = new double[2];
    private double[] HR_value = new double[2];
    private int Battery_value = 0;
    private boolean GET_TRIGGER = false;
    /**
     * Each raw count is divided by its *_fss value and then has its bias subtracted. Magnetometer
     * values are also multiplied by their per-axis scale.
     */
    private double Acc_fss = 0;
    private double AccX_bias = 0;
    private double AccY_bias = 0;
    private double AccZ_bias = 0;
    private double Gyro_fss = 0;
    private double GyroX_bias = 0;
    private double GyroY_bias = 0;
    private double GyroZ_bias = 0;
    private double Mag_fss = 0;
    private double MagX_bias = 0;
    private double MagY_bias = 0;
    private double MagZ_bias = 0;
    private double MagX_sclae = 0;
    private double MagY_sclae = 0;
    private double MagZ_sclae = 0;
    /**
     * Only the configuration reply fills these. They are not part of IMU_CONFIG_COEF, so
     * load_Config leaves them unchanged.
     */
    private double ADX_fss = 0;
    private double ADXX_bias = 0;
    private double ADXY_bias = 0;
    private double ADXZ_bias = 0;

    private double[] ADX_bias = new double[3];
    private double BARO_fss = 0;
    private double BARO_bias = 0;
    /**
     * Set by set_active_sensor or by the configuration reply, which only turns them on. They
     * decide which slots the live decoder writes.
     */
    public boolean ICM_Sensor = false;
    public boolean MAG_Sensor = false;
    public boolean ADX_Sensor = false;
    public boolean BARO_Sensor = false;

    private int data_len = 0;
    /**
     * EER and Done record whether the last ACK or FAILD reply was a failure.
     */
    private boolean EER = false;
    /**
     * Code of the last handled reply; for ACK and FAILD it is the command byte those replies
     * carry. get_Status_code filters it before callers see it.
     */
    public int Status_CODE = 0;
    private boolean Done = false;
    // Variables for Raptor...
    private byte[] File_buffer = new byte[512];
    /**
     * File_buffer grows to fit a larger block and never shrinks, so this index marks how many of
     * its bytes belong to the last block.
     */
    private int File_buffer_index = 0;
    /**
     * Start of the record or sample being decoded; the carried tail is copied from here.
     */
    private int last_packet_index = 0;
    /**
     * Decimation for file IMU items: 1 decodes every item and 2 decodes every second one.
     */
    private int resolution = 1;
    private int resolution_counter = 1;
    /**
     * Number of carried ints in convert_buffer that go in front of the next block.
     */
    private int last_convert_buffer_index = 0;
    /**
     * Blocks decoded since download_buff_clear. Multiplied by buffer_size, it turns a marker index
     * into a file offset.
     */
    private int File_block_counter = 0;
    private int buffer_size = 512;
    /**
     * Fixed at 512 ints for the carried tail.
     */
    private int[] convert_buffer = new int[512];
    private float[] q = new float[4];

    /**
     * Comes from the constructor, from Set_IMU_sample_rate (10, 5, 4, 2 or 1), from a
     * configuration reply or from a file header. It also sets the filter step and the least live
     * record time.
     */
    public float Sample_period = (float) 0.0;
    public String IMU_location = "Chest";
    /**
     * pre_rec_ms keeps the first live record time, and raptor_sample_period the difference to the
     * second record. Neither is reset by Start_cmd.
     */
    int raptor_sample_period = 0;
    int pre_rec_ms = 0;
    int main_counter = 0;
    /**
     * Last GET_DATA frame counter; it starts at -1 so the first counter expected is 0.
     */
    int main_counter_temp = -1;
    /**
     * Last decoded live values. They are repeated into a row when a record lacks that sensor but
     * the configuration has it.
     */
    double[] last_ACC = {0,0,0};
    double[] last_GYRO = {0,0,0};
    double[] last_MAG = {0,0,0};
    double[] last_ADX = {0,0,0};
    /**
     * Shared by filter_update and get_euler_2; Set_IMU_sample_rate updates its period.
     */
    private MadgwickAHRS _madgwickAHRS = new MadgwickAHRS(6);

    /**
     * Turns a marker index into a file offset in unpack_data. It must equal the size of the blocks
     * passed to File_Bin2String for the offsets to line up.
     */
    public void setBuffer(int buffer){
        this.buffer_size = buffer;
    }
    /**
     * Only delta is stored, as the starting Sample_period.
     */
    public HW_interface(float Beta, float delta){
        this.Sample_period = delta;
    }

    /**
     * File names accumulate across GET_ALL_FILE_NAME replies until this is called.
     */
    public void Clear_list_file(){
        this.List_file_name.clear();
    }
    /**
     * Resets the calibration flags and the hardware info list. The magnetometer point list is
     * kept.
     */
    public void Clear_all_var(){
        this.calibration_mode = false;
        this.step1_calibration = false;
        this.step2_calibration = false;
        this.step3_calibration = false;
        this.HW_INFO.clear();
    }
    public void set_resolution_default(){
        this.resolution = 1;
    }
    /**
     * (1000/P)/(1000/(2P)) is 2 for any nonzero period. For example P=10 gives 100/50 = 2, so
     * every second file IMU item is kept. With P=0 the float result is NaN and the cast gives 0.
     */
    public void set_resolution(){
        this.resolution = (int) ((1000/this.Sample_period)/(1000/(this.Sample_period * 2f)));
        Log.e("tempBaro", "resolution: " + this.resolution);
    }
    /**
     * Drains and discards the IMU, Euler and time lists, then resets the file time.
     */
    public void clear_data() {
        this.get_IMU();
        this.get_List_time_ms();
        this.t_ms = 0;

    }

    /**
     * Returns the IMU rows and empties the list. It also drains the Euler list, so Euler rows are
     * lost unless get_Euler is called first.
     */
    public List<double[]> get_IMU() {
        List<double[]> temp = new ArrayList<double[]>();
        if (this.List_IMU_data.size() > 0) {
            temp.addAll(this.List_IMU_data);
            this.List_IMU_data.clear();
        }
        this.get_Euler();
        return temp;
    }
    /**
     * Drain pattern used by the list getters: copy, then clear, so each row is returned once.
     */
    public List<double[]> get_HR() {
        List<double[]> temp = new ArrayList<double[]>();
        if (this.List_HR_data.size() > 0) {
            temp.addAll(this.List_HR_data);
            this.List_HR_data.clear();
        }
        return temp;
    }
    public List<String> getDir_List() {
        List<String> temp = new ArrayList<String>();
        if (this.List_Dir_name.size() > 0) {
            temp.addAll(this.List_Dir_name);
            this.List_Dir_name.clear();
        }
        return temp;
    }
    /**
     * Heading in degrees from the last file magnetometer x and y, in the range -180 to 180. For
     * example x=1, y=0 gives atan2(1,0) = 90.
     */
    public double getAngle(){
        double Angle = (Math.atan2(this.MAG[0],this.MAG[1])*180)/Math.PI;
        Log.e("Angle:"+Angle + " MG","x:"+this.MAG[0] + " y:"+this.MAG[1] + " z:"+this.MAG[2]);
        return Angle;
    }

    public int getBattery() {
        return Battery_value;
    }
    /**
     * Second field of the last HR item; the first field is its time.
     */
    public int getHR_value() {
        return (int)HR_value[1];
    }
    public double getBarometer_value() {
        return Baro_value[1];
    }
    /**
     * get_Time and get_List_time_ms drain the same list, so a row goes to whichever is called
     * first.
     */
    public List<Integer[]> get_Time() {
        List<Integer[]> temp = new ArrayList<Integer[]>();
        temp.addAll(this.List_Time_data);
        this.List_Time_data.clear();
        return temp;
    }
    public List<double[]> get_Baro() {
        List<double[]> temp = new ArrayList<double[]>();
        temp.addAll(this.List_Baro_data);
        this.List_Baro_data.clear();
        return temp;
    }
    public List<double[]> get_GPS() {
        List<double[]> temp = new ArrayList<double[]>();
        temp.addAll(this.List_GNSS_data);
        this.List_GNSS_data.clear();
        return temp;
    }
    public List<float[]> get_quaternion() {
        List<float[]> temp = new ArrayList<float[]>();
        if(this.List_Q.size()>0) {
            temp.addAll(this.List_Q);
            this.List_Q.clear();
        }
        return temp;
    }
    public List<float[]> get_Euler() {
        List<float[]> temp = new ArrayList<float[]>();
        if(this.List_Euler.size()>0) {
            temp.addAll(this.List_Euler);
            this.List_Euler.clear();
        }
        return temp;
    }
    public double get_time_ms() {
        return this.t_ms;
    }
    public List<Integer[]> get_List_time_ms() {
        List<Integer[]> temp = new ArrayList<Integer[]>();
        temp.addAll(this.List_Time_data);
        this.List_Time_data.clear();
        return temp;
    }
    public int get_MagList_size() {
        return this.List_Mag_data.size();
    }
    public void MagList_clear(){
        this.List_Mag_data.clear();
    }
    /**
     * Returns the live list, not a copy; MagList_clear empties it for the caller too.
     */
    public List<double[]> get_MagList() {
        return this.List_Mag_data;
    }
    public float[] getCameraPoints(){
        float[] temp = new float[2];
        temp[0] = this.cameraPointX;
        temp[1] = this.cameraPointY;
        return temp;
    }

    public int getCalibration_nodes() {
        return this.calibration_node;
    }

    public void setCalibration_nodes(int value) {
        this.calibration_node = value;
    }


    /**
     * Returns the live list, which keeps growing until Clear_list_file is called.
     */
    public List<String> get_File_name_list() {
        return this.List_file_name;
    }

    /**
     * Copies only the valid bytes of the last file block, since File_buffer can be longer.
     */
    public byte[] get_File_Buffer() {
        byte[] temp = new byte[this.File_buffer_index];
        System.arraycopy(this.File_buffer, 0, temp, 0, this.File_buffer_index);
        return temp;
    }
    public List<String> get_info() {
        return this.HW_INFO;
    }


    /**
     * The payload is 'W' followed by the directory name's bytes in the platform default charset.
     * Bytes above 0x7F arrive as negative ints, and the byte cast in the generator turns them back
     * into the same bytes.
     */
    public byte[] get_all_file_name_cmd(String dir_name) {
        byte[] Dir_name_byte = dir_name.getBytes();
        int[] out_cmd = new int[Dir_name_byte.length + 1];

        out_cmd[0] = GET_ALL_FILE_NAME;
        for (int i = 0; i < Dir_name_byte.length; i++) {
            out_cmd[i + 1] = Dir_name_byte[i];
        }

        byte[] cmd = this.string_packet_generator(out_cmd);
        return cmd;
    }

    /**
     * Frames as 0x88 00 01 56 plus checksum: 0x00 + 0x88 + 0x01 + 0x56 = 223, so the last byte is
     * 0xDF.
     */
    public byte[] getStatus_CMD() {
        int[] dummy = {GET_DEVICE_STATUS};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }

    /**
     * Returns the current slot arrays in a new list without clearing them. Each later sample puts
     * new arrays into the slots.
     */
    public List<byte[]> get_binary_data() {

        List<byte[]> temp = new ArrayList<byte[]>();
        if (this.Byte_data_list.size() > 0) {
            temp.addAll(this.Byte_data_list);
        }
        return temp;
    }

    /**
     * Read-and-clear: a trigger item sets the flag, and only the first call after it sees true.
     */
    public boolean TRIGGER_STATUS() {
        boolean temp = this.GET_TRIGGER;
        this.GET_TRIGGER = false;
        return temp;
    }

    /**
     * Payload is 'T' followed by val.
     */
    public byte[] set_SD_USB(int val) {
        int[] dummy = {SD_USB,val};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }

    public byte[] get_all_dir_name_cmd() {
        int[] out_cmd = new int[1];
        out_cmd[0] = GET_ALL_DIR_NAME;
        byte[] cmd = this.string_packet_generator((out_cmd));
        return cmd;
    }




    /**
     * Starts an offline recording under file_name; the second entry of dummy is not sent.
     */
    public byte[] Start_SD_cmd(String file_name) {

        int[] dummy = {this.START_OFFLINE,0};
        byte[] cmd = this.Start_cmd(dummy[0], file_name, false);
        return cmd;
    }
    /**
     * Drops the carried tail so the next block is decoded from its own first byte.
     */
    private void clear_mainBuffer(){
        this.last_convert_buffer_index = 0;

    }
    /**
     * Returns an empty array for a method that is not START_ONLINE, START_OFFLINE, START_BOTH or
     * START_STOP.
     */
    public byte[] Start_cmd(int Start_Method, String file_name,boolean isCalibration) {
        // Reloads the calibration fields from IMU_CONFIG_COEF before each start. Values written
        // straight into the fields, such as by set_imu_config_file_header, are replaced here.
        this.load_Config();

        if(!isCalibration){
        if (Start_Method == this.START_ONLINE) {
            Log.e("~~ START_ONLINE", System.currentTimeMillis() + "");
            // Resets the wrap count and the carry so a new stream's times begin without the wraps
            // of the last one.
            this.main_counter = 0;

            clear_mainBuffer();
            Log.e("Start_cmd: ",""+this.sampleRate);
            // Ten-byte prefix-free layout: opcode, four zeros, the mode, the sensor mask, the
            // location index and the sample period. A negative Active_SENSOR int such as -1 for
            // 0xff still frames as the byte 0xff, and the checksum keeps only the low byte, so the
            // sign does not change it.
            int[] dummy = {START_TRANSMIT,0,0,0,0,START_ONLINE, this.Active_SENSOR, this.IMU_location_index, (int) this.Sample_period};
            Log.e("Start_cmd: ","IMU_label ->" + this.IMU_location_index);
            byte[] cmd = this.string_packet_generator(dummy);
            return cmd;
        }
        if (Start_Method == this.START_OFFLINE) {
            // An 8-int head is followed by the file name chars. This branch sends sampleRate, the
            // id given to Set_IMU_sample_rate, where the online branch sends Sample_period.
            int[] dummy = {START_TRANSMIT,START_OFFLINE, this.Active_SENSOR,0,0,0,this.sampleRate,this.accRange};


            char[] in_data = file_name.toCharArray();
            int[] tempp_string = new int[in_data.length+8];
            tempp_string[0] = dummy[0];
            tempp_string[1] = dummy[1];
            tempp_string[2] = dummy[2];
            tempp_string[3] = dummy[3];
            tempp_string[4] = dummy[4];
            tempp_string[5] = dummy[5];
            tempp_string[6] = dummy[6];
            tempp_string[7] = dummy[7];
            for(int i = 0;i<in_data.length;i++) {
                tempp_string[i+8] = in_data[i];
            }

            byte[] cmd = this.string_packet_generator(tempp_string);
            return cmd;
        } if (Start_Method == this.START_BOTH) {
            int[] dummy = {START_TRANSMIT,START_BOTH, this.Active_SENSOR,0,0,0,this.sampleRate,this.accRange};


            char[] in_data = file_name.toCharArray();
            int[] tempp_string = new int[in_data.length+8];
            tempp_string[0] = dummy[0];
            tempp_string[1] = dummy[1];
            tempp_string[2] = dummy[2];
            tempp_string[3] = dummy[3];
            tempp_string[4] = dummy[4];
            tempp_string[5] = dummy[5];
            tempp_string[6] = dummy[6];
            tempp_string[7] = dummy[7];
            for(int i = 0;i<in_data.length;i++) {
                tempp_string[i+8] = in_data[i];
            }

            byte[] cmd = this.string_packet_generator(tempp_string);
            return cmd;
        }
        if(Start_Method == this.START_STOP) {
            Log.e("~~ START_STOP", System.currentTimeMillis() + "");
            // Stop uses the online layout with START_STOP as the mode and no sensor fields.
            int[] dummy = {START_TRANSMIT,0,0,0,0,START_STOP,0}; // stop
            byte[] cmd = this.string_packet_generator(dummy);
            return cmd;
        }else {
            return new byte[0];
        }
        }else {
            // A calibration start drops the carry and sends only the mask, without location or
            // period.
            clear_mainBuffer();
            int[] dummy = {START_TRANSMIT,0,0,0,0,START_ONLINE, this.Active_SENSOR};
            byte[] cmd = this.string_packet_generator(dummy);
            return cmd;
        }
    }
    public byte[] Clear_SD() {
        int[] dummy = {CLEAR_SD};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }

    /**
     * Only bits 0 to 3 change and the others are kept. Starting from 0xff, (true, false, true,
     * false) clears bits 1 and 3, giving 0xf5.
     */
    public void set_active_sensor(boolean IMU, boolean MAG, boolean ADX, boolean Barometer) {
        this.ICM_Sensor = IMU;
        this.MAG_Sensor = MAG;
        this.ADX_Sensor = ADX;
        this.BARO_Sensor = Barometer;
        if (IMU) {
            this.Active_SENSOR = (byte) (this.Active_SENSOR | 0x01 );
        } else {
            this.Active_SENSOR = (byte) (this.Active_SENSOR & 0xfe );
        }
        if (MAG) {
            this.Active_SENSOR = (byte) (this.Active_SENSOR | 0x02 );
        } else {
            this.Active_SENSOR = (byte) (this.Active_SENSOR & 0xfd );
        }
        if (ADX) {
            this.Active_SENSOR = (byte) (this.Active_SENSOR | 0x04 );
        } else {
            this.Active_SENSOR = (byte) (this.Active_SENSOR & 0xfb );
        }
        if (Barometer) {
            this.Active_SENSOR = (byte) (this.Active_SENSOR | 0x08 );
        } else {
            this.Active_SENSOR = (byte) (this.Active_SENSOR & 0xf7 );
        }
    }


    /**
     * The two names are joined with '&'. SHOW_ME and RENAME_FILE are both '[', so the opcode byte
     * is the same either way.
     */
    public byte[] rename_file_cmd(String file_name, String new_file_name) {

        String tempp_file_name = file_name + "&"+new_file_name;
        char[] in_data = tempp_file_name.toCharArray();
        int[] tempp_string = new int[in_data.length+1];
        tempp_string[0] = this.SHOW_ME;

        for(int i = 0;i<in_data.length;i++) {
            tempp_string[i+1] = in_data[i];
        }
        byte[] cmd = this.string_packet_generator(tempp_string);
        return cmd;
    }
    public byte[] get_IMU_config_cmd(int Sample_period) {
        int[] dummy = {IMU_CONFIGURATION,Sample_period};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }

    /**
     * Snapshot of the calibration fields in load_Config's order; the ADX and barometer values are
     * not included.
     */
    public void SET_IMU_CONFIG_COEF() {
        this.IMU_CONFIG_COEF = new double[]{this.AccX_bias,this.AccY_bias,this.AccZ_bias,this.GyroX_bias, this.GyroY_bias, this.GyroZ_bias, this.MagX_bias, this.MagY_bias, this.MagZ_bias, this.Acc_fss, this.Gyro_fss, this.Mag_fss, this.MagX_sclae, this.MagY_sclae, this.MagZ_sclae};
    }

    /**
     * Builds a 512-byte header where only offsets 64 to 129 are set. They hold a 10, 11, 12, 13
     * marker, nine biases, three full-scale values and three magnetometer scales as 4-byte floats,
     * then the sample period byte and the sensor mask.
     */
    public byte[] get_bin_header() {
        byte[] header = new byte[512];
        int space = 64;
        header[space] = 10;
        header[space+1] = 11;
        header[space+2]= 12;
        header[space+3]= 13;

        //------------ Bias values
        byte[] temp = ByteBuffer.allocate(8).putFloat((float) this.AccX_bias).array();
        // ByteBuffer puts the float big-endian into its first 4 bytes. They are stored in reverse,
        // least significant first, which is the order byte2float reads back.
        header[space+4] = temp[3];
        header[space+5] = temp[2];
        header[space+6] = temp[1];
        header[space+7] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.AccY_bias).array();
        header[space+8] = temp[3];
        header[space+9] = temp[2];
        header[space+10] = temp[1];
        header[space+11] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.AccZ_bias).array();
        header[space+12] = temp[3];
        header[space+13] = temp[2];
        header[space+14] = temp[1];
        header[space+15] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.GyroX_bias).array();
        header[space+16] = temp[3];
        header[space+17] = temp[2];
        header[space+18] = temp[1];
        header[space+19] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.GyroY_bias).array();
        header[space+20] = temp[3];
        header[space+21] = temp[2];
        header[space+22] = temp[1];
        header[space+23] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.GyroZ_bias).array();
        header[space+24] = temp[3];
        header[space+25] = temp[2];
        header[space+26] = temp[1];
        header[space+27] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.MagX_bias).array();
        header[space+28] = temp[3];
        header[space+29] = temp[2];
        header[space+30] = temp[1];
        header[space+31] = temp[0];
        temp = ByteBuffer.allocate(8).putFloat((float) this.MagY_bias).array();
        header[space+32] = temp[3];
        header[space+33] = temp[2];
        header[space+34] = temp[1];
        header[space+35] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.MagZ_bias).array();
        header[space+36] = temp[3];
        header[space+37] = temp[2];
        header[space+38] = temp[1];
        header[space+39] = temp[0];

        //------------ FSS values
        temp = ByteBuffer.allocate(8).putFloat((float) this.Acc_fss).array();
        header[space+40] = temp[3];
        header[space+41] = temp[2];
        header[space+42] = temp[1];
        header[space+43] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.Gyro_fss).array();
        header[space+44] = temp[3];
        header[space+45] = temp[2];
        header[space+46] = temp[1];
        header[space+47] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.Mag_fss).array();
        header[space+48] = temp[3];
        header[space+49] = temp[2];
        header[space+50] = temp[1];
        header[space+51] = temp[0];

        //------------ Scale factor values
        temp = ByteBuffer.allocate(8).putFloat((float) this.MagX_sclae).array();
        header[space+52] = temp[3];
        header[space+53] = temp[2];
        header[space+54] = temp[1];
        header[space+55] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.MagY_sclae).array();
        header[space+56] = temp[3];
        header[space+57] = temp[2];
        header[space+58] = temp[1];
        header[space+59] = temp[0];

        temp = ByteBuffer.allocate(8).putFloat((float) this.MagZ_sclae).array();
        header[space+60] = temp[3];
        header[space+61] = temp[2];
        header[space+62] = temp[1];
        header[space+63] = temp[0];

        //--------------sampelrate and sensor activation
        header[space+64] = (byte) ((int) Sample_period);
        // Sample_period is stored as one byte, which holds the values 1 to 10 that
        // Set_IMU_sample_rate uses.
        header[space+65] = Active_SENSOR;

        return header;
    }

    /**
     * Returns false and changes nothing when the marker at offset 64 is missing. Otherwise it
     * reads back the fields that get_bin_header wrote, at the same offsets.
     */
    public boolean set_imu_config_file_header(byte[] header) {
        int[] data = this.Convert2Unsigned(header);
        int space = 64;
        if(!(data[space] == 10 && data[space+1] == 11 && data[space+2]== 12 && data[space+3]== 13)){
            return false;
        }

        // -------------setting bias
        int[] temp_byte = {data[space+4],data[space+5],data[space+6],data[space+7]};
        this.AccX_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+8], data[space+9], data[space+10], data[space+11]};
        this.AccY_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+12], data[space+13], data[space+14], data[space+15]};
        this.AccZ_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+16], data[space+17], data[space+18], data[space+19]};
        this.GyroX_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+20], data[space+21], data[space+22], data[space+23]};
        this.GyroY_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+24], data[space+25], data[space+26], data[space+27]};
        this.GyroZ_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+28], data[space+29], data[space+30], data[space+31]};
        this.MagX_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+32], data[space+33], data[space+34], data[space+35]};
        this.MagY_bias = byte2float(temp_byte);
        temp_byte = new int[]{data[space+36], data[space+37], data[space+38], data[space+39]};
        this.MagZ_bias = byte2float(temp_byte);

        // -------------setting FSS
        temp_byte = new int[]{data[space+40], data[space+41], data[space+42], data[space+43]};
        this.Acc_fss = byte2float(temp_byte);temp_byte = new int[]{data[space+44], data[space+45], data[space+46], data[space+47]};
        this.Gyro_fss = byte2float(temp_byte);temp_byte = new int[]{data[space+48], data[space+49], data[space+50], data[space+51]};
        this.Mag_fss = byte2float(temp_byte);

        // -------------mag scale factor
        temp_byte = new int[]{data[space+52], data[space+53], data[space+54], data[space+55]};
        this.MagX_sclae = byte2float(temp_byte);temp_byte = new int[]{data[space+56], data[space+57], data[space+58], data[space+59]};
        this.MagY_sclae = byte2float(temp_byte);temp_byte = new int[]{data[space+60], data[space+61], data[space+62], data[space+63]};
        this.MagZ_sclae = byte2float(temp_byte);

        // IMU_CONFIG_COEF is not updated here, so a later load_Config, run by Start_cmd or
        // setIMU_CONFIG_COEF, replaces these values with the array's.
        this.Sample_period = data[space+64];
        this.Active_SENSOR = (byte) data[space+65];
        // The file decoder (unpack_data) sets time, 9 IMU values and 3 angles in these slots.
        while (this.Byte_data_list.size() < 13)
            this.Byte_data_list.add(new byte[0]);
        return true;
    }

    public double[] getIMU_CONFIG_COEF() {
        return this.IMU_CONFIG_COEF;
    }
    /**
     * The array must hold 15 entries in load_Config's order; it is applied to the fields at once.
     */
    public void setIMU_CONFIG_COEF(double[] config) {
        this.IMU_CONFIG_COEF = config;
        this.load_Config();
    }
    /**
     * Copies the 15 coefficients into the calibration fields; the ADX and barometer fields are not
     * touched.
     */
    private void load_Config() {
        this.AccX_bias = this.IMU_CONFIG_COEF[0];
        this.AccY_bias = this.IMU_CONFIG_COEF[1];
        this.AccZ_bias = this.IMU_CONFIG_COEF[2];
        this.GyroX_bias = this.IMU_CONFIG_COEF[3];
        this.GyroY_bias = this.IMU_CONFIG_COEF[4];
        this.GyroZ_bias = this.IMU_CONFIG_COEF[5];
        this.MagX_bias = this.IMU_CONFIG_COEF[6];
        this.MagY_bias = this.IMU_CONFIG_COEF[7];
        this.MagZ_bias = this.IMU_CONFIG_COEF[8];
        this.Acc_fss = this.IMU_CONFIG_COEF[9];
        this.Gyro_fss = this.IMU_CONFIG_COEF[10];
        this.Mag_fss = this.IMU_CONFIG_COEF[11];
        this.MagX_sclae = this.IMU_CONFIG_COEF[12];
        this.MagY_sclae = this.IMU_CONFIG_COEF[13];
        this.MagZ_sclae = this.IMU_CONFIG_COEF[14];

    }

    /**
     * Frames firmware_data unchanged; the length field holds the count in 16 bits.
     */
    public byte[] updateFirmware_cmd(int[] firmware_data) {
        byte[] cmd = this.string_packet_generator(firmware_data);
        return cmd;
    }



    /**
     * Builds a MODULE_UPDATE packet whose payload is a fixed text.
     */
    public byte[] Shutdown_test() {
        String tempp_file_name = "dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd1";
        char[] in_data = tempp_file_name.toCharArray();
        int[] tempp_string = new int[in_data.length+1];
        tempp_string[0] = this.MODULE_UPDATE;
        for(int i = 0;i<in_data.length;i++) {
            tempp_string[i+1] = in_data[i];
        }

        byte[] cmd = this.string_packet_generator(tempp_string);
        return cmd;
    }
    public byte[] Shutdown_cmd() {
        int[] dummy = {SHUTDOWN};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }
    public byte[] Shutdown_cmd2() {
        int[] dummy = {0x51};
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }
    /**
     * Payload is 'R' followed by 1 or 0.
     */
    public byte[] otg_cmd(boolean mode) {
        int[] dummy = new int[2];
        dummy[0] = this.OTG_CONNECT;
        if(mode) {
            dummy[1] = 1;
        }else{
            dummy[1] = 0;
        }

        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }
    /**
     * Payload is 'c' followed by the file name chars.
     */
    public byte[] remove_file_cmd(String file_name) {

        String tempp_file_name = file_name;
        char[] in_data = tempp_file_name.toCharArray();
        int[] tempp_string = new int[in_data.length+1];
        tempp_string[0] = this.REMOVE_FILE;
        for(int i = 0;i<in_data.length;i++) {
            tempp_string[i+1] = in_data[i];
        }
        byte[] cmd = this.string_packet_generator(tempp_string);
        return cmd;
    }
    /**
     * Payload is 'S' followed by the directory name chars.
     */
    public byte[] remove_dir_cmd(String dir_name) {

        char[] in_data = dir_name.toCharArray();
        int[] tempp_string = new int[in_data.length+1];
        tempp_string[0] = this.REMOVE_DIR;
        for(int i = 0;i<in_data.length;i++) {
            tempp_string[i+1] = in_data[i];
        }
        byte[] cmd = this.string_packet_generator(tempp_string);
        return cmd;
    }
    public byte[] Show_Me_cmd() {
        int[] dummy = new int[1];
        dummy[0] = this.SHOW_ME;
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }
    /**
     * In block mode only ']' is sent. Otherwise ']' is followed by three zero bytes and the file
     * name.
     */
    public byte[] get_file_cmd(String file_name, boolean Block_Mode) {

        if(Block_Mode) {
            int[] dummy = {this.GET_FILE_BLOCK};
            byte[] cmd = this.string_packet_generator(dummy);
            return cmd;
        }else{

            String tempp_file_name = file_name;
            Log.e("get_file_cmd", file_name);
            char[] in_data = tempp_file_name.toCharArray();
            int[] tempp_string = new int[in_data.length+4];
            tempp_string[0] = this.GET_FILE_BLOCK;
            tempp_string[1] = 0;
            tempp_string[2] = 0;
            tempp_string[3] = 0;
            for(int i = 0;i<in_data.length;i++) {
                tempp_string[i+4] = in_data[i];
            }
            byte[] cmd = this.string_packet_generator(tempp_string);
            return cmd;
        }
    }
    /**
     * Shorthand for an online start, or for the calibration start when calibrationMode is true.
     */
    public byte[] Start(boolean calibrationMode) {
        byte[] cmd = this.Start_cmd(this.START_ONLINE, "",calibrationMode);
        return cmd;
    }
    public byte[] Stop() {
        byte[] cmd = this.Start_cmd(this.START_STOP, "",false);
        return cmd;
    }

    /**
     * Every step sets calibration_mode. Step 1 sends {'b', 10}, step 2 sends nothing, and step 3
     * computes magnetometer offsets and scales from the stored points and sends them. Any other
     * step returns an empty array.
     */
    public byte[] Calibration(int step) {
        this.calibration_mode = true;
        if (step == 1) {
            this.step1_calibration = false;
            int[] dummy = new int[2];
            dummy[0] = this.CALIBRATION;
            dummy[1] = 10; // touched
            byte[] cmd = this.string_packet_generator(dummy);

            return cmd;
        } else if (step == 2) {
            byte[] cmd = new byte[0];

            return cmd;
        } else if (step == 3) {
            // Extremes are seeded at ±32752. With no stored points every offset is 0 and every
            // radius is -32752, which makes each scale 1.
            double[] max_Value = new double[]{-32752, -32752, -32752};
            double[] min_Value = new double[]{+32752, +32752, +32752};
            for (double[] mag : this.List_Mag_data) {
                for (int i = 0; i < 3; i++) {
                    if (mag[i] > max_Value[i]) {
                        max_Value[i] = mag[i];
                    }
                    if (mag[i] < min_Value[i]) {
                        min_Value[i] = mag[i];
                    }
                }
            }
            // Offset per axis is the middle of its range and radius is half its range. For x from
            // -200 to 400, y from -50 to 450 and z from 0 to 700, the offsets are 100, 200 and 350
            // and the radii are 300, 250 and 350.
            double[] temp = new double[]{(max_Value[0] + min_Value[0]) / 2f, (max_Value[1] + min_Value[1]) / 2f, (max_Value[2] + min_Value[2]) / 2, (max_Value[0] - min_Value[0]) / 2f, (max_Value[1] - min_Value[1]) / 2f, (max_Value[2] - min_Value[2]) / 2f};
            // Each scale is the mean radius over the axis radius. In the example the mean is 300,
            // so the scales are 1.0, 1.2 and about 0.857.
            double avg_rad = (temp[3] + temp[4] + temp[5]) / 3.0;
            temp[3] = avg_rad / temp[3];
            temp[4] = avg_rad / temp[4];
            temp[5] = avg_rad / temp[5];
            int[] dummy = new int[2 + 24];
            dummy[0] = this.CALIBRATION;
            dummy[1] = 100; // touched

            // The six floats follow {'b', 100} as 4 bytes each, least significant first, making a
            // 26-int payload.
            for (int i = 0; i < 6; i++) {
                byte[] tempp = ByteBuffer.allocate(8).putFloat((float) temp[i]).array();
                Log.e("Calibration: ", i + "-> " + temp[i]);
                dummy[2 + (i * 4)] = (int) tempp[3];
                dummy[2 + (i * 4) + 1] = (int) tempp[2];
                dummy[2 + (i * 4) + 2] = (int) tempp[1];
                dummy[2 + (i * 4) + 3] = (int) tempp[0];
            }

            // The float bytes are signed, so this maps each one to the range 0 to 255.
            for (int i = 0; i < dummy.length; i++) {
                if (dummy[i] < 0) {
                    dummy[i] = 256 + dummy[i];
                }
            }

            byte[] cmd = this.string_packet_generator(dummy);

            return cmd;
        } else {
            return new byte[0];
        }

    }


    /**
     * A point is dropped when it lies within the threshold on all three axes of any stored point;
     * each call scans the whole list. The array is stored as passed.
     */
    public void add_2_Maglist(double[] value) {
        double[] new_mg = value;
        for (double[] mg : this.List_Mag_data) {
            if (Math.abs(new_mg[0] - mg[0]) < mag_list_threashold) {
                if (Math.abs(new_mg[1] - mg[1]) < mag_list_threashold) {
                    if (Math.abs(new_mg[2] - mg[2]) < mag_list_threashold) {
                        return;
                    }
                }
            }
        }
        this.List_Mag_data.add(value);

        // Past calibration_node points, step 3 is flagged and step 2 ends, so magnetometer
        // decoding goes back to calibrated values.
        if (this.List_Mag_data.size() > calibration_node) {
            this.step3_calibration = true;
            this.step2_calibration = false;
        }
    }

    public byte[] GET_info_cmd() {
        int[] dummy = new int[1];
        dummy[0] = this.GET_INFO;
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }
    /**
     * Payload is {'f', range, 3}. Ranges 0 to 3 set accRange to 2, 4, 8 or 16; any other range is
     * still sent, and accRange keeps its old value.
     */
    public byte[] Set_Acc_range(int range) {
        int[] dummy = new int[3];
        dummy[0] = this.IMU_ACC_RANGE;
        dummy[2] = 3;
        dummy[1] = range;
        switch (range) {
            case 0:
                this.accRange = 2;
                break;
            case 1:
                this.accRange = 4;
                break;
            case 2:
                this.accRange = 8;
                break;
            case 3:
                this.accRange = 16;
                break;
        }
        byte[] cmd = this.string_packet_generator(dummy);
        return cmd;
    }

    /**
     * The id last passed to Set_IMU_sample_rate, sent in offline start commands.
     */
    public int sampleRate;
    /**
     * Ids 1 to 5 map to periods 10, 5, 4, 2 and 1. Any other id leaves Sample_period unchanged but
     * is still stored in sampleRate and sent.
     */
    public byte[] Set_IMU_sample_rate(int id, boolean sendCMD) {
        int[] dummy = new int[2];
        dummy[0] = this.IMU_SAMPLE_RATE;
        switch (id) {
            case 1:
                this.Sample_period = 10;
                break;
            case 2:
                this.Sample_period = 5;
                break;
            case 3:
                this.Sample_period = 4;
                break;
            case 4:
                this.Sample_period = 2;
                break;
            case 5:
                this.Sample_period = 1;
                break;
        }
        dummy[1] = (int) this.Sample_period;
        this.sampleRate = id;
        Log.e("Set_IMU_sample_rate",this + " i:"+id + " , Sample_period:"+ this.Sample_period +" ,sampleRate:"+this.sampleRate);

        // The filter period follows every change, even when no command is sent.
        this._madgwickAHRS.setSamplePeriod(this.Sample_period);

        if(sendCMD){
            byte[] cmd = this.string_packet_generator(dummy);
            return cmd;
        }else {
            return new byte[0];
        }
    }
    /**
     * Drains the text rows that make_datastring_line built.
     */
    public List<String> get_datastring_line() {
        List<String> temp = new ArrayList<String>();
        if (this.List_TEXT_data.size() > 0) {
            temp.addAll(this.List_TEXT_data);
            this.List_TEXT_data.clear();
            Log.e("get_IMU: ", "" + temp.size());
        }
        return temp;
    }
    /**
     * myByte is widened with its sign before the shift, so any position from 7 up returns the sign
     * bit. For example 0xff gives 1 at position 8.
     */
    public byte getBit(byte myByte, int position) {
        return (byte) ((myByte >> position) & 1);
    }
    /**
     * Columns are picked by getBit on Active_SENSOR using the same tests as make_datastring_line,
     * so the header and the rows line up.
     */
    public String get_File_Header() {
        String TXT = "";

        final String tab = "\t";
        TXT = "Time(ms)";
        if (getBit(this.Active_SENSOR,8) == 1) {
            TXT = TXT + tab + "Acc_x" + tab + "Acc_y" + tab + "Acc_z" + tab + "Gyro_x" + tab +
                    "Gyro_y"+ tab +"Gyro_z" + tab + "Mag_x" + tab + "Mag_y" + tab + "Mag_Z" ;
        }
        if (getBit(this.Active_SENSOR,6) == 1) {
            TXT = TXT + tab + "Latitude" + tab + "Longitude" + tab + "Altitude";
        }
        if (getBit(this.Active_SENSOR,7) == 1) {
        TXT = TXT + tab + "Barometer";}

        if (getBit(this.Active_SENSOR,5) == 1) {
        TXT = TXT +tab + "HR";
        }
        TXT = TXT + "\n";
        return TXT;
    }
    /**
     * Builds one tab-separated text row from the latest file values and queues it for
     * get_datastring_line.
     */
    public void make_datastring_line() {
        String TXT = "";
        final String tab = "\t";
        TXT = String.valueOf(this.t_ms)  + tab;

        if (getBit(this.Active_SENSOR,8) == 1) {
            TXT = TXT + this.ACC[0] + tab + this.ACC[1] + tab + this.ACC[2] + tab + this.GYRO[0] + tab + this.GYRO[1]+ tab +this.GYRO[2] + tab + this.MAG[0] + tab + this.MAG[1] + tab + this.MAG[2] + tab ;
        }
        if (getBit(this.Active_SENSOR,6) == 1) {
            TXT = TXT + this.GNSS[0] + tab + this.GNSS[1] + tab + this.GNSS[2] + tab;
        }

        if (getBit(this.Active_SENSOR,7) == 1) {
            TXT = TXT + this.Baro_value[1] + tab ;
        }

        if (getBit(this.Active_SENSOR,5) == 1) {
            TXT = TXT + this.HR_value[1];
        }
        TXT = TXT + "\n";
        this.List_TEXT_data.add((TXT));
    }


    /**
     * Maps the bytes -128 to -1 to 128 to 255, so the frame parsers see each byte as 0 to 255.
     */
    private int[] Convert2Unsigned(byte[] data) {
        int[] new_data = new int[data.length];

        for (int i = 0; i < data.length; i++) {
            if (data[i] < 0) {
                new_data[i] = data[i] + 256;
            } else {
                new_data[i] = data[i];
            }
        }
        return new_data;
    }

    /**
     * Keeps the low 8 bits of each int.
     */
    public byte[] Intarray2Bytearray(int[] data) {
        byte[] b_data = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            b_data[i] = (byte) data[i];
        }
        return b_data;
    }

    /**
     * A frame is 0x88, a 16-bit length, that many payload bytes and a checksum, and its array must
     * be exactly len + 4 long. For example 88 00 01 56 DF passes, since 136 + 0 + 1 + 86 = 223 =
     * 0xDF. It returns true for any frame that passes, and Status keeps Extract_data's own result.
     */
    public boolean Extract_Step1_data(byte[] raw_Data) {
        int[] mydata = this.Convert2Unsigned(raw_Data);
        double sum = 0;
        int[] DATA2;
        if (mydata[0] == this.START_BYTE) {
            sum = sum + this.START_BYTE;
            int high_len = mydata[1];
            int low_len = mydata[2];
            int len = (high_len << 8) | low_len;

            if (mydata.length == len + 4) {

                DATA2 = new int[len];
                sum = sum + mydata[1];
                sum = sum + mydata[2];
                for (int i = 0; i < len; i++) {
                    sum = sum + mydata[i + 3];
                    DATA2[i] = mydata[i + 3];
                }
                // Only the low byte of the sum is compared. That is why the generator can add
                // signed bytes and still agree with this unsigned sum.
                int check_sum = ((int) sum) & 0xff;
                if (check_sum != mydata[len + 3]) {
                    return false;
                }
                Log.e("hw", "Rec'________________");
                this.Status = this.Extract_data(DATA2);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * Input is least significant byte first. For example {0x00, 0x00, 0x80, 0x3F} becomes 3F 80 00
     * 00 and reads as 1.0.
     */
    private double byte2float(int[] data) {
        byte[] temp = new byte[]{(byte)data[3], (byte)data[2], (byte)data[1], (byte)data[0]};
        return ByteBuffer.wrap(temp).getFloat();
    }

    /**
     * Two bytes, high first, are read as a signed 16-bit count. For example 0xC0 0x00 is -16384,
     * which with a full scale of 16384 gives -1.0 before the bias is subtracted.
     */
    private double[] get_ACC(int[] raw_ACCX, int[] raw_ACCY, int[] raw_ACCZ) {
        double Acc_X = ((short) ((raw_ACCX[0] << 8) | raw_ACCX[1]))/this.Acc_fss - this.AccX_bias;
        double Acc_Y = ((short) ((raw_ACCY[0] << 8) | raw_ACCY[1]))/this.Acc_fss - this.AccY_bias;
        double Acc_Z = ((short) ((raw_ACCZ[0] << 8) | raw_ACCZ[1]))/this.Acc_fss - this.AccZ_bias;
        return  new double[]{Acc_X, Acc_Y, Acc_Z};
    }
    private double[] get_ADX(int[] raw_ACCX, int[] raw_ACCY, int[] raw_ACCZ) {
        double Acc_X = ((short) ((raw_ACCX[0] << 8) | raw_ACCX[1]))/this.ADX_fss - this.ADXX_bias;
        double Acc_Y = ((short) ((raw_ACCY[0] << 8) | raw_ACCY[1]))/this.ADX_fss - this.ADXY_bias;
        double Acc_Z = ((short) ((raw_ACCZ[0] << 8) | raw_ACCZ[1]))/this.ADX_fss - this.ADXZ_bias;
        return  new double[]{Acc_X, Acc_Y, Acc_Z};
    }
    private double get_Baro(int[] raw_BARO) {
        double BARO = ((short) ((raw_BARO[0] << 8) | raw_BARO[1]))/this.BARO_fss - this.BARO_bias;
        return BARO;
    }
    private double[] get_Gyro(int[] raw_GyroX, int[] raw_GyroY, int[] raw_GyroZ) {
        double gyro_X = ((short) ((raw_GyroX[0] << 8) | raw_GyroX[1]))/this.Gyro_fss - this.GyroX_bias;
        double gyro_Y = ((short) ((raw_GyroY[0] << 8) | raw_GyroY[1]))/this.Gyro_fss - this.GyroY_bias;
        double gyro_Z = ((short) ((raw_GyroZ[0] << 8) | raw_GyroZ[1]))/this.Gyro_fss - this.GyroZ_bias;
        return  new double[]{gyro_X, gyro_Y, gyro_Z};
    }

    /**
     * During step 2 of calibration the raw counts are returned, so the stored calibration points
     * are in counts; otherwise the values are scaled and offset.
     */
    private double[] get_Mag(int[] raw_MagX, int[] raw_MagY, int[] raw_MagZ) {
        double Mag_X, Mag_Y, Mag_Z;
        if(this.step2_calibration){
            Mag_X = ((short) ((raw_MagX[0] << 8) | raw_MagX[1]));
            Mag_Y = ((short) ((raw_MagY[0] << 8) | raw_MagY[1]));
            Mag_Z = ((short) ((raw_MagZ[0] << 8) | raw_MagZ[1]));
        }else {

            Mag_X = (((short) ((raw_MagX[0] << 8) | raw_MagX[1])) / this.Mag_fss - this.MagX_bias) * MagX_sclae;
            Mag_Y = (((short) ((raw_MagY[0] << 8) | raw_MagY[1])) / this.Mag_fss - this.MagY_bias) * MagY_sclae;
            Mag_Z = (((short) ((raw_MagZ[0] << 8) | raw_MagZ[1])) / this.Mag_fss - this.MagZ_bias) * MagZ_sclae;
        }
        return new double[]{Mag_X, Mag_Y, Mag_Z};
    }
    /**
     * Dispatches on the first payload byte and returns true when the reply was handled. FAILD, a
     * short reply and an unknown code return false.
     */
    public boolean Extract_data(int[] raw_data) {
        Log.e("hw", "Rec" + raw_data[0]);

        switch (raw_data[0]) {
            // Command
            case GET_DATA:
                this.Status_CODE = GET_DATA;
                this.unpacked = false;
                try {
                    // Two-byte frame counter, high byte first. A gap is only logged; the payload
                    // is still decoded.
                    int main_counter_temp = ((raw_data[1] << 8) | raw_data[2]);
                    if(main_counter_temp != this.main_counter_temp+1){
                        Log.e("main_counter_temp", "---------------->: ");
                    }
                    this.main_counter_temp = main_counter_temp;

                    int[] _raw_data = Arrays.copyOfRange(raw_data, 3, raw_data.length);

                    // The carried tail from the last payload goes in front of this payload's
                    // records, so a record split across two frames is decoded whole.
                    int[] main_data = new int[this.last_convert_buffer_index + _raw_data.length];
                    System.arraycopy(this.convert_buffer, 0, main_data, 0, this.last_convert_buffer_index);
                    System.arraycopy(_raw_data, 0, main_data, this.last_convert_buffer_index, _raw_data.length);
                    this.last_convert_buffer_index = 0;
                    this.unpack_data_raptor(main_data);
                    this.Status_CODE = GET_DATA;
                    // Bytes from index 1 are kept, so the counter bytes are included as well as
                    // the records.
                    for (int idx = 1; idx <raw_data.length; idx++)
                    {
                        this.List_BIN_data.add((byte) raw_data[idx]);
                    }
                } catch (Exception e) {
                    throw e;
                }
                this.unpacked = true;
                return true;

            case IMU_CONFIGURATION:
                // Reads fixed offsets up to index 89, so it needs 90 ints.
                if (raw_data.length < 90) {
                    return false;
                }
                Log.w("IMU_CONFIGURATION ", "DONE...");
                // Floats are little-endian in this order: accelerometer, gyro and magnetometer
                // biases, magnetometer scales, the three full-scale values, ADX biases, ADX full
                // scale, barometer full scale and barometer bias. This differs from
                // IMU_CONFIG_COEF's order, which SET_IMU_CONFIG_COEF rebuilds.
                this.AccX_bias = byte2float(new int[]{raw_data[1], raw_data[2], raw_data[3], raw_data[4]});
                this.AccY_bias = byte2float(new int[]{raw_data[5], raw_data[6], raw_data[7], raw_data[8]});
                this.AccZ_bias = byte2float(new int[]{raw_data[9], raw_data[10], raw_data[11], raw_data[12]});
                this.GyroX_bias = byte2float(new int[]{raw_data[13], raw_data[14], raw_data[15], raw_data[16]});
                this.GyroY_bias = byte2float(new int[]{raw_data[17], raw_data[18], raw_data[19], raw_data[20]});
                this.GyroZ_bias = byte2float(new int[]{raw_data[21], raw_data[22], raw_data[23], raw_data[24]});
                this.MagX_bias = byte2float(new int[]{raw_data[25], raw_data[26], raw_data[27], raw_data[28]});
                this.MagY_bias = byte2float(new int[]{raw_data[29], raw_data[30], raw_data[31], raw_data[32]});
                this.MagZ_bias = byte2float(new int[]{raw_data[33], raw_data[34], raw_data[35], raw_data[36]});
                this.MagX_sclae = byte2float(new int[]{raw_data[37], raw_data[38], raw_data[39], raw_data[40]});
                this.MagY_sclae = byte2float(new int[]{raw_data[41], raw_data[42], raw_data[43], raw_data[44]});
                this.MagZ_sclae = byte2float(new int[]{raw_data[45], raw_data[46], raw_data[47], raw_data[48]});
                this.Acc_fss = byte2float(new int[]{raw_data[49], raw_data[50], raw_data[51], raw_data[52]});
                this.Gyro_fss = byte2float(new int[]{raw_data[53], raw_data[54], raw_data[55], raw_data[56]});
                this.Mag_fss = byte2float(new int[]{raw_data[57], raw_data[58], raw_data[59], raw_data[60]});
                this.ADXX_bias = byte2float(new int[]{raw_data[61], raw_data[62], raw_data[63], raw_data[64]});
                this.ADXY_bias = byte2float(new int[]{raw_data[65], raw_data[66], raw_data[67], raw_data[68]});
                this.ADXZ_bias = byte2float(new int[]{raw_data[69], raw_data[70], raw_data[71], raw_data[72]});
                this.ADX_bias[0] = this.ADXX_bias;
                this.ADX_bias[1] = this.ADXY_bias;
                this.ADX_bias[2] = this.ADXZ_bias;

                this.ADX_fss = byte2float(new int[]{raw_data[73], raw_data[74], raw_data[75], raw_data[76]});
                this.BARO_fss = byte2float(new int[]{raw_data[77], raw_data[78], raw_data[79], raw_data[80]});
                this.BARO_bias = byte2float(new int[]{raw_data[81], raw_data[82], raw_data[83], raw_data[84]});
                int data_len = 0;
                // Byte 85 is a sensor mask; bits 0 to 3 add 9, 3, 3 and 1 slots. A cleared bit
                // does not turn off a flag that is already on.
                if ((raw_data[85] & 1) == 1) {
                    this.ICM_Sensor = true;
                    data_len = data_len + 9;
                }
                if (((raw_data[85] >> 1) & 1) == 1) {
                    this.MAG_Sensor = true;
                    data_len = data_len + 3;
                }
                if (((raw_data[85] >> 2) & 1) == 1) {
                    this.ADX_Sensor = true;
                    data_len = data_len + 3;
                }
                if (((raw_data[85] >> 3) & 1) == 1) {
                    this.BARO_Sensor = true;
                    data_len = data_len + 1;
                }
                // Adds the time slot. For example ICM and MAG give 9 + 3 + 1 = 13 slots: time, six
                // IMU values, three magnetometer values and three angle slots.
                this.PARAM_COUNT = (byte) (data_len + 1);
                // The slots are made anew on every configuration reply. Decoding writes them with
                // set(), so they must exist before any data arrives.
                this.Byte_data_list.clear();
                // The slots are made anew here so that set() in the decoders finds every index.
                for(int idx = 0;idx<this.PARAM_COUNT;idx++){
                    this.Byte_data_list.add(new byte[0]);
                }
                Log.e("Extract_data: ","ICM_Sensor => " + this.ICM_Sensor);
                Log.e("Extract_data: ","MAG_Sensor => " + this.MAG_Sensor);
                Log.e("Extract_data: ","ADX_Sensor => " + this.ADX_Sensor);
                Log.e("Extract_data: ","BARO_Sensor => " + this.BARO_Sensor);
                Log.e("Extract_data","accRange "+raw_data[86]);
                // Stores the raw byte, which can differ from the 2, 4, 8 or 16 that
                // Set_IMU_sample_rate's sibling Set_Acc_range stores.
                this.accRange = raw_data[86];
                this.SET_IMU_CONFIG_COEF();
                this.Sample_period = raw_data[87];
                Log.e("Extract_data","Sample_period "+ this.Sample_period);
                // Byte 88 selects a model label; an unknown code leaves IMU_MODEL as it was.
                switch (raw_data[88]) {
                    case 0x65:
                        this.IMU_MODEL = "Red Dragon(HW4.0)";
                        break;
                    case 0x66:
                        this.IMU_MODEL = "Raptor.1";
                        break;
                    default:

                }
                if (raw_data[89] ==  0xff){
                    this.IMU_location_index = 2;
                }else{
                    this.IMU_location_index = raw_data[89];
                }
                Log.e("Extract_data","IMU_label "+ this.IMU_location_index);

                this.Status_CODE = IMU_CONFIGURATION;
                return true;
            case GET_INFO: ////---------------- get info
                // Payload chars are split on '|' and replace HW_INFO.
                int[] ex_data = Arrays.copyOfRange(raw_data, 1, raw_data.length);
                String S_data = "";
                int i = 0;
                for (i = 0; i < ex_data.length; i++) {
                    S_data = S_data + (char) (ex_data[i]);
                }
                Log.e("Extract_data",S_data);
                String[] HW = S_data.split("\\|");
                this.HW_INFO.clear();
                for (String S : HW) {
                    this.HW_INFO.add(S);
                }
                // Needs at least five fields; with fewer, get(4) throws.
                this.IMU_MODEL = this.HW_INFO.get(4);
                this.Status_CODE = GET_INFO;
                return true;


            case CALIBRATION:
                Log.w("CALIBRATION ", "DONE...");
                this.Status_CODE = CALIBRATION;
                return true;
            case GET_ALL_DIR_NAME: ////---------------- get all dir name
                ex_data = Arrays.copyOfRange(raw_data, 1, raw_data.length);
                S_data = "";
                i = 0;
                for (i = 0; i < ex_data.length; i++) {
                    S_data = S_data + (char) (ex_data[i]);
                }
                // Names are appended; getDir_List drains them.
                String[] data_splited = S_data.split("\\|");
                for (String item : data_splited) {
                    this.List_Dir_name.add(item);
                }
                this.Status_CODE = GET_ALL_DIR_NAME;
                return true;
            case GET_ALL_FILE_NAME: ////---------------- get all file name
                ex_data = Arrays.copyOfRange(raw_data, 1, raw_data.length);
                S_data = "";
                i = 0;
                for (i = 0; i < ex_data.length; i++) {
                    S_data = S_data + (char) (ex_data[i]);
                }
                data_splited = S_data.split("\\|");
                for (String item : data_splited) {
                    this.List_file_name.add(item);
                }
                this.Status_CODE = GET_ALL_FILE_NAME;
                return true;
            case GET_FILE_BLOCK:
                int[] block = Arrays.copyOfRange(raw_data, 1, raw_data.length);
                // File_buffer grows for a larger block, but a smaller block leaves old bytes past
                // File_buffer_index.
                if (block.length > this.File_buffer.length) {
                    this.File_buffer = new byte[block.length];
                }
                for (int idx = 0; idx < block.length; idx++) {
                    this.File_buffer[idx] = (byte) block[idx];
                }
                this.File_buffer_index = block.length;
                this.Status_CODE = GET_FILE_BLOCK;
                return true;
            case GET_DEVICE_STATUS:
                // Needs 12 ints: battery at index 1, storage code at 2, SD size and free size as
                // little-endian floats at 3 to 10, and the capture flag at 11.
                if (raw_data.length < 12) {
                    return false;
                }
                this.Battery_value = raw_data[1];
                switch (raw_data[2]) {
                    case 100:
                        this.SD_availability = false;
                        this.SD_selected = true;
                        this.USB_availability = false;
                        this.USB_selected = false;
                        break;
                    case 101:
                        this.SD_availability = true;
                        this.SD_selected = true;
                        this.USB_availability = false;
                        this.USB_selected = false;
                        break;
                }
                this.SD_size = byte2float(new int[]{raw_data[3], raw_data[4], raw_data[5], raw_data[6]});
                this.SD_Free_Size = byte2float(new int[]{raw_data[7], raw_data[8], raw_data[9], raw_data[10]});
                // Capture details need at least 17 ints: a 4-byte duration with the high byte
                // first, a body location byte, then the name chars to the end.
                if (raw_data[11] == 1 && raw_data.length >= 17) {
                    this.Offline_Capture_Status = true;
                    this.Offline_Capture_Duration = (raw_data[12] << 24) | (raw_data[13] << 16) | (raw_data[14] << 8) | raw_data[15];
                    this.Offline_Capture_BodyLocation = raw_data[16];
                    ex_data = Arrays.copyOfRange(raw_data, 17, raw_data.length);
                    S_data = "";
                    i = 0;
                    for (i = 0; i < ex_data.length; i++) {
                        S_data = S_data + (char) (ex_data[i]);
                    }
                    this.Offline_Capture_Name = S_data;
                } else {
                    this.Offline_Capture_Status = false;
                }
                this.Status_CODE = GET_DEVICE_STATUS;
                Log.e("HW", "Offline_Capture_Status: " + this.Offline_Capture_Status);
                return true;

            case GET_TRIGER:
                // Payload is a little-endian float time, added to the event list.
                if (raw_data.length < 5) {
                    return false;
                }
                double t = byte2float(new int[]{raw_data[1], raw_data[2], raw_data[3], raw_data[4]});
                this.set_Mark(t);
                this.Status_CODE = GET_TRIGER;
                return true;
            case FAILD:
                Log.w("ACK ", "FAILD...");
                this.EER = true;
                this.Done = false;
                // The second byte is the command that failed. For MODULE_UPDATE the 16-bit count
                // that follows is stored minus one.
                this.Status_CODE = raw_data[1];
                if (this.Status_CODE == MODULE_UPDATE) {
                    this.Update_counter = ((raw_data[2]<<8) | raw_data[3])-0x00000001;
                }
                return false;
            case ACK:
                Log.w("ACK ", "DONE...");
                this.Done = true;
                this.Status_CODE = raw_data[1];
                this.EER = false;
                // An ACK drops the carried tail, so stream bytes left over from before it are not
                // joined to later data.
                this.last_convert_buffer_index = 0;
                if (this.Status_CODE == MODULE_UPDATE) {
                    // 16-bit update count, high byte first.
                    this.Update_counter = (raw_data[2]<<8) | raw_data[3];
                }
                return true;

            default:
                break;
        }
        return false;
    }

    public boolean get_Offline_Capture_Status() {
        return this.Offline_Capture_Status;
    }

    public void set_Offline_Capture_Status(boolean status) {
        this.Offline_Capture_Status = status;
    }

    /**
     * Returns 0, 0 and "" while no capture is reported.
     */
    public int get_Offline_Capture_Duration() {
        if (this.Offline_Capture_Status) {
            return this.Offline_Capture_Duration;
        } else {
            return 0;
        }
    }

    public int get_Offline_Capture_BodyLocation() {
        if (this.Offline_Capture_Status) {
            return this.Offline_Capture_BodyLocation;
        } else {
            return 0;
        }
    }

    public String get_Offline_Capture_Name() {
        if (this.Offline_Capture_Status) {
            return this.Offline_Capture_Name;
        } else {
            return "";
        }
    }

    private void set_Mark(double t) {
        this.Event_List.add(t);
    }

    public List<Double> get_Event_list() {
        List<Double> temp = new ArrayList<Double>();
        if (this.Event_List.size() > 0) {
            temp.addAll(this.Event_List);
            this.Event_List.clear();
        }
        return temp;
    }


    /**
     * Passes through only the listed codes and maps any other code to 0. For example an ACK for
     * SHUTDOWN gives 103, while a device status reply (0x56) or live data gives 0.
     */
    public int get_Status_code() {
        switch (this.Status_CODE) {
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case BAD_COMMUNICATION:
                return BAD_COMMUNICATION;
            case 50:
                return 50;
            case 51:
                return 51;
            case DOWNLOAD_COMPLETED:
                return DOWNLOAD_COMPLETED;
            case 53:
                return 53;
            case IMU_CONFIGURATION:
                return IMU_CONFIGURATION;
            case SHUTDOWN:
                return SHUTDOWN;
            default:
                return 0;
        }
    }

    /**
     * True when Double.parseDouble accepts the text. A null argument throws NullPointerException,
     * which is not caught.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    private void Measure_Angle(){
    }


    /**
     * Feeds the same sample to the filter 100 times with step P/100000, so the steps add up to
     * P/1000; for P=10 each step is 0.0001 and the sum is 0.01. The gyro and accelerometer y and z
     * are negated and the magnetometer is passed as is. The resulting quaternion goes to List_Q,
     * and its angles stamped with t_ms go to List_Euler.
     */
    private void filter_update(){
        for(int i =0;i<100;i++) {
            this._madgwickAHRS.update((float) this.GYRO[0], (float) this.GYRO[1] * -1, (float) this.GYRO[2] * -1, (float) this.ACC[0], (float) this.ACC[1] * -1, (float) this.ACC[2] * -1, (float) this.MAG[0], (float) this.MAG[1], (float) this.MAG[2],(float) this.Sample_period/100000);
        }
        this.q = this._madgwickAHRS.getQuaternion();
        this.List_Q.add(q);

        float[] temp = new float[4];
        float[] tmp = this.get_euler(q);
        temp[0] = (float) this.t_ms;
        temp[1] = tmp[0];
        temp[2] = tmp[1];
        temp[3] = tmp[2];
        this.List_Euler.add(temp);
    }


    /**
     * Frames data as 0x88, a 16-bit length high byte first, the data truncated to bytes, and a
     * checksum. Entries must be 0 to 255 or their byte form; entries outside that range are cut to
     * their low 8 bits.
     */
    private byte[] string_packet_generator(int[] data){
        byte[] out = new byte[data.length+4];
        out[0] = (byte) START_BYTE;
        out[1] = (byte) (data.length >> 8);
        out[2] = (byte) data.length;
        // The length bytes are added as signed bytes and the data as ints. The differences are
        // multiples of 256, so the low byte matches the unsigned sum that Extract_Step1_data
        // checks.
        int sum = out[1]+START_BYTE+out[2];
        int i;
        for(i=0;i<data.length;i++){
            out[i+3] = (byte) data[i];
            sum += data[i];
        }
        out[data.length+3] = (byte)(((byte) sum) & 0xff);
        return out;
    }

    /**
     * Decodes live records. Each record is a header byte 120, a sensor byte, a 16-bit record time
     * and the fields its sensor bits name. A record's slots are filled by the configuration's
     * sensor flags, not by the record's bits, so the slot layout stays the same across records.
     */
    private void unpack_data_raptor(int[] raw_data){
        int pointer = 0;
        boolean UNCOMPLETED = false;
        for (int p_i = 0; p_i < raw_data.length; p_i++) {
            // a record that is not complete in this block is carried over from its start
            this.last_packet_index = pointer;

            // Any run of 5 ints or fewer at the end is carried over as it is.
            if(pointer + 5 >= raw_data.length) {
                UNCOMPLETED = true;
                break;
            }
            byte header = (byte) raw_data[pointer];
            pointer++;
            byte sensors = (byte) raw_data[pointer];
            pointer++;
            boolean ICM = false;
            boolean MAG = false;
            boolean ADX = false;
            boolean BARO = false;
            boolean BATTERY = false;
            int data_len = 0;
            // The sensor byte is signed and shifted with its sign, and & 5 checks its bits 5 and
            // 7. Both must be set and the header must be 120, while bit 6 is free.
            if (((sensors >> 5) & 5) == 5 && (header == 120)) {
                if ((sensors & 1)  == 1) {
                    ICM = true;
                    data_len += 12;
                }
                if (((sensors >> 1)& 1) == 1) {
                    MAG = true;
                    data_len += 6;
                }
                if (((sensors >> 2) & 1) == 1) {
                    ADX = true;
                    data_len += 6;
                }
                if (((sensors >> 3)& 1) == 1) {
                    BARO = true;
                    data_len += 3;
                }
                if (((sensors >> 4) & 1) == 1) {
                    BATTERY = true;
                    data_len +=1;
                }
                // Needs more than pointer + data_len + 4 ints. For example an ICM-only record at
                // index 0 spans 16 ints and is decoded only when the buffer holds at least 19.
                if(raw_data.length <= pointer+data_len+2+2) {
                    UNCOMPLETED = true;
                    break;
                }

                // Record time, high byte first. Times below Sample_period are raised to it; for
                // example 3 becomes 10 when the period is 10.
                int rec_ms = (raw_data[pointer]<<8) | raw_data[pointer+1];
                if(rec_ms<this.Sample_period){
                    rec_ms = (int) this.Sample_period;
                }
                // The period is learned once, as the second record's time minus the first.
                if (this.raptor_sample_period == 0 && this.pre_rec_ms != 0){
                    this.raptor_sample_period = rec_ms - this.pre_rec_ms;
                }
                if (this.pre_rec_ms == 0){
                    this.pre_rec_ms = rec_ms;
                }

                // The time entry is written before a possible wrap step below, so it carries the
                // old count.
                this.List_Time_data.add(new Integer[]{this.main_counter, this.main_counter*65535 + rec_ms});
                pointer += 2;
                // Marks the end of this record, so the carried tail starts after it.
                this.last_packet_index = pointer + data_len;


                int Byte_data_list_index = 0;
                // Slot 0 is the unwrapped time. For example a wrap count of 1 and a record time of
                // 5 give 65540.
                this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(this.main_counter*65535 + rec_ms).array()));
                Byte_data_list_index++;
                // Counts a wrap when the next time would pass 65535. For example a period of 10 at
                // 65530 gives 65540, so main_counter goes up after this record.
                if(rec_ms + this.raptor_sample_period>65535){
                    this.main_counter++;
                }

                double Acc_X,Acc_Y,Acc_Z,Gyr_x,Gyr_Y,Gyr_Z,Mag_x,Mag_y,Mag_z;
                // Six values, accelerometer then gyro, go into slots 1 to 6. A record without the
                // ICM bit repeats the last values so the slots still line up.
                if (this.ICM_Sensor) {
                    if (ICM) {
                        Acc_X = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Acc_fss - this.AccX_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Acc_X).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_ACC[0] = Acc_X;

                        Acc_Y = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Acc_fss - this.AccY_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Acc_Y).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_ACC[1] = Acc_Y;

                        Acc_Z = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Acc_fss - this.AccZ_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Acc_Z).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_ACC[2] = Acc_Z;

                        Gyr_x = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Gyro_fss - this.GyroX_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Gyr_x).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_GYRO[0] = Gyr_x;

                        Gyr_Y = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Gyro_fss - this.GyroY_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Gyr_Y).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_GYRO[1] = Gyr_Y;

                        Gyr_Z = ((short) ((raw_data[pointer]<<8) | raw_data[pointer+1]))/this.Gyro_fss - this.GyroZ_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(Gyr_Z).array()));
                        Byte_data_list_index++;
                        pointer += 2;
                        this.last_GYRO[2] = Gyr_Z;

                    }else{
                        for (int i = 0; i<3; i++) {

                            this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(last_ACC[i]).array()));
                            Byte_data_list_index++;
                        }

                        for (int i = 0; i<3; i++) {

                            this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(last_GYRO[i]).array()));
                            Byte_data_list_index++;
                        }
                    }

                }
                // Magnetometer values use the calibrated form except during step 2, when the raw
                // counts are written and kept.
                if(this.MAG_Sensor) {
                    if (MAG) {
                        if(!this.step2_calibration) {
                            // The magnetometer is divided by Mag_fss, as in get_Mag for file data.
                            Mag_x = (((short) ((raw_data[pointer] << 8)|raw_data[pointer+1])) /this.Mag_fss - this.MagX_bias)*this.MagX_sclae;
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_x).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[0] = Mag_x;

                            Mag_y = (((short) ((raw_data[pointer] << 8)|raw_data[pointer+1])) /this.Mag_fss - this.MagY_bias)*this.MagY_sclae;
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_y).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[1] = Mag_y;

                            Mag_z = (((short) ((raw_data[pointer] << 8)|raw_data[pointer+1])) /this.Mag_fss - this.MagZ_bias) *this.MagZ_sclae;
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_z).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[2] = Mag_z;
                        }else{
                            Mag_x = ((short) ((raw_data[pointer] << 8)|raw_data[pointer+1]));
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_x).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[0] = Mag_x;

                            Mag_y = ((short) ((raw_data[pointer] << 8)|raw_data[pointer+1]));
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_y).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[1] = Mag_y;

                            Mag_z = ((short) ((raw_data[pointer] << 8)|raw_data[pointer+1]));
                            this.Byte_data_list.set(Byte_data_list_index, reverse(ByteBuffer.allocate(8).putDouble(Mag_z).array()));
                            Byte_data_list_index++;
                            pointer += 2;
                            this.last_MAG[2] = Mag_z;

                        }

                    } else {
                        for (int i = 0; i<3; i++) {
                            this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(last_MAG[i]).array()));
                            Byte_data_list_index++;
                        }
                    }
                }

                if (this.ADX_Sensor) {
                    if (ADX) {
                        for (int i = 0; i<3;i++) {

                            // 12-bit value with the sign in the top bit of the high byte
                            int msb = raw_data[pointer] & 0x80;
                            int byte1 = raw_data[pointer] ;
                            int byte2 = raw_data[pointer+1];

                            // The value is 12-bit two's complement in the top bits of the two
                            // bytes. For example 0x7F 0xF0 gives 2047, 0x00 0x10 gives 1, and 0x80
                            // 0x10 gives 1 - 2048 = -2047.
                            short b_val = (short) ((((byte)(byte1 & 0x7f))<<8) | byte2);
                            b_val = (short) (b_val>>4);
                            int ad = (int) b_val;
                            if (msb == 0x80) {
                                ad = ad - 2048;
                            }
                            double data_val = ad / this.ADX_fss - this.ADX_bias[i];
                            this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(data_val).array()));
                            Byte_data_list_index++;
                            this.last_ADX[i] = data_val;
                            pointer += 2;

                        }
                    } else {
                        for (int i = 0; i<3; i++) {

                            this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(this.last_ADX[i]).array()));
                            Byte_data_list_index++;
                        }
                    }

                }

                // Only the first two of the barometer field's bytes are read, as a signed count.
                if (this.BARO_Sensor) {
                    if (BARO) {
                        short b_val = (short) ((raw_data[pointer] << 8) | raw_data[pointer+1]);
                        double val = b_val / this.BARO_fss - this.BARO_bias;
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(val).array()));
                        Byte_data_list_index++;
                        last_Baro = val;
                        // A barometer field is 3 bytes.
                        pointer += 3;

                    } else {

                        // When the record has no barometer field, a 0 keeps the slot count fixed.
                        this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(0).array()));
                        Byte_data_list_index++;
                    }
                }

                // Three zero slots fill the angle positions that the ICM share of PARAM_COUNT
                // reserves; the live path does not run the filter.
                if (this.ICM_Sensor) {
                    this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(0).array()));
                    Byte_data_list_index++;
                    this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(0).array()));
                    Byte_data_list_index++;
                    this.Byte_data_list.set(Byte_data_list_index,reverse(ByteBuffer.allocate(8).putDouble(0).array()));
                    Byte_data_list_index++;
                }

                // The battery byte is passed over without being read.
                if (BATTERY) {
                    pointer += 1;
                }

                // A 14-value row: record time without wraps, accelerometer, gyro, magnetometer,
                // ADX and barometer, taken from the last_ values so absent sensors repeat.
                this.List_IMU_data.add(new double[]{rec_ms,this.last_ACC[0],this.last_ACC[1],this.last_ACC[2]
                        ,this.last_GYRO[0],this.last_GYRO[1],this.last_GYRO[2]
                        , this.last_MAG[0], this.last_MAG[1], this.last_MAG[2]
                        , this.last_ADX[0], this.last_ADX[1], this.last_ADX[2], this.last_Baro});
                // With no Storage attached the row is only kept in List_IMU_data. While Storage is
                // not ready (its writer is draining), it parks the row in its second buffer.
                if(this.mStorage != null){
                    // Byte_data_list is the shared slot list, and the next record replaces its
                    // entries.
                    this.mStorage.push_data(Byte_data_list, this);
                }

            } else {
                // The header, the sensor byte and one more int are passed over before the next
                // try.
                Log.e("INVALID PACKET::", "***::"+ last_packet_index);
                pointer ++;
            }
        }
        if(UNCOMPLETED){
            // keep the incomplete tail for the next block
            try {
                // Copies from the start of the unfinished record; the catch ends the copy once
                // convert_buffer's 512 ints are full.
                for(int i = this.last_packet_index;i<raw_data.length;i++){
                    this.convert_buffer[this.last_convert_buffer_index] = raw_data[i];
                    this.last_convert_buffer_index++;
                }
                Log.e("INDEX", last_packet_index+"   "+this.last_convert_buffer_index);

            }catch (Exception e){
            }
        }

    }

    /**
     * Decodes recorded samples. Each sample is a time marker 107, a 4-byte time, then typed items
     * up to the next marker. A sample is kept only once the next marker is seen in the same
     * buffer, so a block's last sample waits in the carried tail.
     */
    private void unpack_data(int[] raw_data, int pointer, boolean download_file) {
        boolean UNCOMPLETED = false;
        for (int p_i = 0; p_i < raw_data.length; p_i++) {
            // a sample that is not complete in this block is carried over from its marker
            this.last_packet_index = pointer;
            // Any run of 5 ints or fewer at the end is carried over.
            if(pointer + 5 >= raw_data.length) {
                UNCOMPLETED = true;
                break;
            }
            // Any value other than 107 at a sample start is passed over one int at a time until a
            // marker is found.
            if (raw_data[pointer] == 107) {
                this.last_packet_index = pointer;
                if(pointer + 5 >= raw_data.length) {
                    UNCOMPLETED = true;
                    break;
                }
                pointer++;
                // Records the marker's absolute file offset. For example block 2 of 512 with the
                // marker at index 40 gives 1064.
                this.List_Time_data.add(new Integer[]{this.File_block_counter * this.buffer_size + (pointer-1), ((raw_data[pointer] << 24) | (raw_data[pointer + 1] << 16) | (raw_data[pointer + 2] << 8) | raw_data[pointer + 3])});

                // Time is 4 bytes, high byte first; for example 00 00 03 E8 is 1000.
                int time = (raw_data[pointer] << 24) | (raw_data[pointer + 1] << 16) | (raw_data[pointer + 2] << 8) | raw_data[pointer + 3];
                pointer += 4;
                this.t_ms = this.List_Time_data.get(this.List_Time_data.size()-1)[1];
                boolean valid = false;
                // The test runs only at item starts, since pointer moves by whole items, so a 107
                // inside an item's data does not end the sample.
                while (raw_data[pointer] != 107) {
                    int Data_Type = raw_data[pointer];
                    if (Data_Type == 101) {
                        if(pointer + 18 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        // With resolution 2 the counter alternates 1, 2, so the first item is
                        // passed over and the second decoded, and so on.
                        if(this.resolution_counter == this.resolution) {
                            this.resolution_counter = 1;
                            //Extracting IMU data:
                            this.USE_IMU = true;
                            valid = true;

                            int[] AccX = new int[2];
                            int[] AccY = new int[2];
                            int[] AccZ = new int[2];
                            int[] GyroX = new int[2];
                            int[] GyroY = new int[2];
                            int[] GyroZ = new int[2];
                            int[] MagX = new int[2];
                            int[] MagY = new int[2];
                            int[] MagZ = new int[2];
                            pointer++;
                            AccX[0] = raw_data[pointer];
                            AccX[1] = raw_data[pointer + 1];
                            pointer += 2;
                            AccY[0] = raw_data[pointer];
                            AccY[1] = raw_data[pointer + 1];
                            pointer += 2;
                            AccZ[0] = raw_data[pointer];
                            AccZ[1] = raw_data[pointer + 1];
                            pointer += 2;
                            GyroX[0] = raw_data[pointer];
                            GyroX[1] = raw_data[pointer + 1];
                            pointer += 2;
                            GyroY[0] = raw_data[pointer];
                            GyroY[1] = raw_data[pointer + 1];
                            pointer += 2;
                            GyroZ[0] = raw_data[pointer];
                            GyroZ[1] = raw_data[pointer + 1];
                            pointer += 2;
                            MagX[0] = raw_data[pointer];
                            MagX[1] = raw_data[pointer + 1];
                            pointer += 2;
                            MagY[0] = raw_data[pointer];
                            MagY[1] = raw_data[pointer + 1];
                            pointer += 2;
                            MagZ[0] = raw_data[pointer];
                            MagZ[1] = raw_data[pointer + 1];
                            // Moving 1 instead of 2 leaves pointer on the last MagZ byte; the
                            // loop's pointer++ then reaches the next item, for 19 ints per IMU
                            // item.
                            pointer += 1;
                            // Slots 0 to 9 hold time, accelerometer, gyro and magnetometer; slots
                            // 10 to 12 get the angles when the sample is kept.
                            this.Byte_data_list.set(0, reverse(ByteBuffer.allocate(8).putDouble(time).array()));
                            this.ACC = this.get_ACC(AccX, AccY, AccZ);

                            this.Byte_data_list.set(1, reverse(ByteBuffer.allocate(8).putDouble(this.ACC[0]).array()));
                            this.Byte_data_list.set(2, reverse(ByteBuffer.allocate(8).putDouble(this.ACC[1]).array()));
                            this.Byte_data_list.set(3, reverse(ByteBuffer.allocate(8).putDouble(this.ACC[2]).array()));
                            this.GYRO = this.get_Gyro(GyroX, GyroY, GyroZ);
                            this.Byte_data_list.set(4, reverse(ByteBuffer.allocate(8).putDouble(this.GYRO[0]).array()));
                            this.Byte_data_list.set(5, reverse(ByteBuffer.allocate(8).putDouble(this.GYRO[1]).array()));
                            this.Byte_data_list.set(6, reverse(ByteBuffer.allocate(8).putDouble(this.GYRO[2]).array()));
                            this.MAG = this.get_Mag(MagX, MagY, MagZ);
                            this.Byte_data_list.set(7, reverse(ByteBuffer.allocate(8).putDouble(this.MAG[0]).array()));
                            this.Byte_data_list.set(8, reverse(ByteBuffer.allocate(8).putDouble(this.MAG[1]).array()));
                            this.Byte_data_list.set(9, reverse(ByteBuffer.allocate(8).putDouble(this.MAG[2]).array()));
                            // The angles and the push follow once the sample is complete.
                        }else{
                            // Passes over the item's 18 data ints; with the loop's pointer++ this
                            // also totals 19.
                            this.resolution_counter++;
                            pointer = pointer + 18;
                        }

                    } else if (Data_Type == 103) {
                        // A GNSS item has 14 ints in all: the type, an SIV byte, then latitude,
                        // longitude and altitude as 4-byte ints, high byte first.
                        if(pointer + 14 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        this.USE_GNSS = true;
                        valid = true;

                        pointer++;

                        double SIV = raw_data[pointer];
                        int[] Lati = new int[4];
                        int[] Longti = new int[4];
                        int[] Alti = new int[4];
                        pointer++;
                        Lati[0] = raw_data[pointer];
                        Lati[1] = raw_data[pointer + 1];
                        Lati[2] = raw_data[pointer + 2];
                        Lati[3] = raw_data[pointer + 3];
                        pointer += 4;
                        Longti[0] = raw_data[pointer];
                        Longti[1] = raw_data[pointer + 1];
                        Longti[2] = raw_data[pointer + 2];
                        Longti[3] = raw_data[pointer + 3];
                        pointer += 4;
                        Alti[0] = raw_data[pointer];
                        Alti[1] = raw_data[pointer + 1];
                        Alti[2] = raw_data[pointer + 2];
                        Alti[3] = raw_data[pointer + 3];
                        pointer += 3;
                        int lat = ((Lati[0] << 24) | (Lati[1] << 16) | (Lati[2] << 8) | Lati[3]);
                        int lng = ((Longti[0] << 24) | (Longti[1] << 16) | (Longti[2] << 8) | Longti[3]);
                        int alti = ((Alti[0] << 24) | (Alti[1] << 16) | (Alti[2] << 8) | Alti[3]);

                        // Latitude and longitude are scaled by 1e-7; for example 473977000 gives
                        // 47.3977.
                        this.GNSS = new double[]{this.t_ms
                                , SIV
                                , lat * Math.pow(10, -7)
                                , lng * Math.pow(10, -7)
                                , alti};

                    } else if (Data_Type == 102) { // BAROMETER
                        // A barometer item is the type and a 4-byte little-endian float, 5 ints in
                        // all.
                        if(pointer + 5 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        this.USE_BAROMETER = true;
                        valid = true;
                        pointer++;
                        int[] Baro = new int[4];
                        Baro[0] = raw_data[pointer];
                        Baro[1] = raw_data[pointer + 1];
                        Baro[2] = raw_data[pointer + 2];
                        Baro[3] = raw_data[pointer + 3];
                        pointer += 3;
                        this.Baro_value = new double[]{this.t_ms, byte2float(Baro)};

                    } else if (Data_Type == 104) { // ECG
                        // The second check makes sure that all count × 3 sample bytes are in the
                        // buffer.
                        if(pointer + 13 >= raw_data.length || pointer + 1 + 3 * raw_data[pointer + 1] >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        this.USE_ECG =  true;
                        valid = true;

                        pointer++;

                        int ECG_Sample = raw_data[pointer];
                        pointer++;
                        int j = 0;
                        for (j = 0; j < ECG_Sample; j++) {
                            // ECG_Sample gives the count of 3-byte groups; the bounds check above
                            // covers them all.
                            this.List_ECG_data.add(new double[]{raw_data[pointer], raw_data[pointer + 1], raw_data[pointer + 2]});
                            pointer += 3;
                        }
                        // Steps back so the loop's pointer++ lands on the next item. A count of 0
                        // works too: pointer returns to the count byte and then moves past it.
                        pointer--;

                    } else if (Data_Type == 105) { // HR
                        if(pointer + 1 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        this.USE_HR = true;
                        valid = true;
                        pointer++;

                        // The HR item is the type and one value byte.
                        this.HR_value = new double[]{this.t_ms, raw_data[pointer]};

                    } else if (Data_Type == 106) {
                        // The battery item updates only the latest value and does not make the
                        // sample valid.
                        if(pointer + 1 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        pointer++;
                        this.Battery_value = raw_data[pointer];

                    } else if (Data_Type == TRIGER) {
                        // The trigger item's one data byte is passed over, and an event is marked
                        // at the sample time.
                        if(pointer + 1 >= raw_data.length) {
                            UNCOMPLETED = true;
                            break;
                        }
                        pointer++;
                        this.GET_TRIGGER = true;
                        valid = true;
                        this.set_Mark(this.t_ms);
                    } else {
                        if(Data_Type == 109) {
                            if (pointer + 16 >= raw_data.length) {
                                UNCOMPLETED = true;
                                break;
                            }
                            // Item 109 is passed over as 16 data bytes plus the type.
                            pointer += 16;
                        }else {
                            Log.e("Invalid data Structure :: ", Data_Type + " --->" + raw_data[pointer]);
                            Log.e("Invalid: ", "List_Time_data: "+this.List_Time_data.size());
                            // An unknown type drops the whole sample: its time entry is removed
                            // and none of its values are committed.
                            this.List_Time_data.remove(this.List_Time_data.size() - 1);
                            this.invalidData++;
                            valid = false;
                            break;
                        }
                    }


                    // Moves to the next item; running out of data marks the sample incomplete.
                    pointer++;
                    if (pointer >= raw_data.length) {
                        UNCOMPLETED = true;
                        break;
                    }

                }
                // An incomplete sample is decoded again, whole, from the carried tail.
                if (UNCOMPLETED) {
                    // The incomplete sample's time entry is removed so it is not counted twice
                    // when the carried tail is decoded again.
                    this.List_Time_data.remove(this.List_Time_data.size() - 1);
                    break;
                }
                // Commits each type seen in this sample to its list. GNSS, barometer and HR rows
                // are the arrays built for this sample.
                if (valid && !UNCOMPLETED) {
                    if(this.USE_IMU){
                        this.List_IMU_data.add(new double[]{this.t_ms,this.ACC[0],this.ACC[1],this.ACC[2]
                                ,this.GYRO[0],this.GYRO[1],this.GYRO[2]
                                , this.MAG[0], this.MAG[1], this.MAG[2]});

                    }
                    if(this.USE_GNSS){
                        this.List_GNSS_data.add(GNSS);
                    }
                    if(this.USE_BAROMETER){
                        this.List_Baro_data.add(this.Baro_value);
                    }
                    if(this.USE_HR){
                        this.List_HR_data.add(this.HR_value);
                    }

                    // The orientation filter runs once for each sample that held an IMU item; its
                    // angles complete the binary row. Text rows are built only when no decimation
                    // is active.
                    if(this.USE_IMU) {
                        // Angles go into slots 10 to 12 before the row is pushed, so a pushed row
                        // always has all 13 slots set.
                        this.filter_update();
                        float[] euler = this.get_euler(this.q);
                        this.Byte_data_list.set(10, reverse(ByteBuffer.allocate(8).putDouble(euler[0]).array()));
                        this.Byte_data_list.set(11, reverse(ByteBuffer.allocate(8).putDouble(euler[1]).array()));
                        this.Byte_data_list.set(12, reverse(ByteBuffer.allocate(8).putDouble(euler[2]).array()));
                        if(this.mStorage != null)
                            this.mStorage.push_data(Byte_data_list, this);
                    }

                    if(this.resolution == 1)
                        this.make_datastring_line();
                    // Cleared so that the next sample commits only the types it holds.
                    this.USE_IMU = false;
                    this.USE_GNSS = false;
                    this.USE_BAROMETER = false;
                    this.USE_HR = false;
                }

            } else {
                //Skip byte
                pointer = pointer + 1;
                // A break while skipping ends the scan; the carried tail starts at
                // last_packet_index.
                if(UNCOMPLETED){
                    break;
                }
            }

        }
        // Copies from the start of the unfinished sample into convert_buffer, which holds at most
        // 512 ints.
        if(UNCOMPLETED){
            // keep the incomplete tail for the next block
            try {
                for(int i = this.last_packet_index;i<raw_data.length;i++){
                    this.convert_buffer[this.last_convert_buffer_index] = raw_data[i];
                    this.last_convert_buffer_index++;
                }
                Log.e("INDEX", last_packet_index+"   "+this.last_convert_buffer_index);

            }catch (Exception e){
            }

        }
        // Counts every call, including one that ends with a carried tail, so block offsets follow
        // the blocks passed in.
        this.File_block_counter++;
    }
    /**
     * Puts the carried tail in front of the block, resets the carry and decodes from index 0.
     * Blocks must be passed in file order.
     */
    public void File_Bin2String(byte[] data) {
        int[] mydata = this.Convert2Unsigned(data);
        int[] main_data = new int[this.last_convert_buffer_index+data.length];
        System.arraycopy(this.convert_buffer, 0, main_data, 0, this.last_convert_buffer_index);
        System.arraycopy(mydata, 0, main_data, this.last_convert_buffer_index, data.length);
        this.last_convert_buffer_index = 0;
        this.unpack_data(main_data,0,true);
    }

    /**
     * Starts a new download: no carried tail, offsets counted from block 0, and decimation from
     * its first item.
     */
    public void download_buff_clear(){
        this.last_convert_buffer_index = 0;
        this.File_block_counter = 0;
        this.resolution_counter = 1;
    }


    public boolean SD_isAvailable(){
        return this.SD_availability;
    }
    public boolean SD_isSelected(){
        return this.SD_selected;
    }
    public boolean USB_isAvailable(){
        return this.USB_availability;
    }
    public boolean USB_isSelected(){
        return this.USB_selected;
    }



    public double getSD_size(){
        return this.SD_size;
    }
    public double getSD_freeSize(){
        return this.SD_Free_Size;
    }

    public int getInvalidData(){
        return this.invalidData;
    }

    /**
     * Also drops the carried tail.
     */
    public void clear_invalidData(){
        this.invalidData = 0;
        this.last_convert_buffer_index = 0;
    }

    /**
     * Like filter_update, but with the values and period given, and returning the angles instead
     * of queuing them.
     */
    private float[] get_euler_2(double[] GYRO, double[] ACC, double[] MAG, float Sample_period){
        for(int i =0;i<100;i++) {
            _madgwickAHRS.update((float) GYRO[0], (float) GYRO[1] * -1, (float) GYRO[2] * -1, (float) ACC[0], (float) ACC[1] * -1, (float) ACC[2] * -1, (float) MAG[0], (float) MAG[1], (float) MAG[2],Sample_period/100000);
        }

        this.q = this._madgwickAHRS.getQuaternion();
        this.List_Q.add(q);
        return this.get_euler(q);
    }

    /**
     * q[0] is passed as the last constructor argument and q[1..3] as the first three. The three
     * angles are converted to degrees with radian_toDegree, 180/π.
     */
    public float[] get_euler(float[] q){
        Quaternion Q_angle = new Quaternion(q[1],q[2],q[3],q[0]);
        float[] J_Angle = Q_angle.toEuler();
        return new float[]{(float) (J_Angle[0] * radian_toDegree),(float) (J_Angle[1] * radian_toDegree),(float) (J_Angle[2] * radian_toDegree)};
    }
    public void set_init_Q(float[] Q){
        this.init_Q = new Quaternion(Q[0],Q[1],Q[2],Q[3]);
    }
    public void set_last_Q(float[] Q){
        this.last_Q = new Quaternion(Q[0],Q[1],Q[2],Q[3]);
    }

    /**
     * The angle between two orientations: both are normalized, last_Q is conjugated, and init_Q
     * times that result is turned into degrees.
     */
    public float[] Get_Goniometer_value(){
        this.init_Q.normalize();
        this.last_Q.normalize();
        this.last_Q.Conjugate();
        Quaternion Q_angle = this.init_Q.multiply(this.last_Q);
        float[] J_Angle = Q_angle.toEuler();
        return new float[]{(float) (J_Angle[0] * radian_toDegree),(float) (J_Angle[1] * radian_toDegree),(float) (J_Angle[2] * radian_toDegree)};
    }

    /**
     * Drains the raw live payload bytes.
     */
    public List<Byte> get_bin_data() {
        List<Byte> temp = new ArrayList<Byte>();
        if(this.List_BIN_data.size()>0) {
            temp.addAll(this.List_BIN_data);
            this.List_BIN_data.clear();
        }
        return temp;
    }
    /**
     * Returns a reversed copy; on a ByteBuffer array it turns the big-endian bytes into
     * little-endian ones.
     */
    private byte[] reverse(byte[] a) { //big 2 little
        byte[] b = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            int j = a.length - 1 - i;
            b[i] = a[j];
        }
        return b;
    }

    /**
     * Rows from both decoders go to this Storage from now on; null stops the pushing.
     */
    public void set_push_handler(Storage mStorage) {
        this.mStorage = mStorage;
    }
}
