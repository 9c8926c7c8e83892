/*
 * Buffers sensor records pushed by each registered HW_interface, hands them out in equal-sized
 * batches, builds a length-prefixed binary header describing the sources and their columns, and
 * parses such a file back into column titles and rows of doubles. On the recording side, add_hw
 * must run for a source before its push_data calls, because the source's position in list_OF_hw
 * picks its lists in temp_data and temp_data2; get_bin_buffer then drains temp_data. On the
 * reading side, File_Bin2String feeds chunks to read_header, which keeps COL_VAL, SUB_VAL and any
 * incomplete trailing record between calls, so chunks must arrive in file order.
 */
package com.britetra.GaitPro.Utility;

import android.util.Log;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Storage {
    /**
     * Registered sources; index k here is also index k in temp_data and temp_data2.
     */
    private final List<HW_interface> list_OF_hw = new ArrayList<>();
    private final List<Boolean> list_OF_HW_flag = new ArrayList<>();
    /**
     * Per source, the queued records, each a copied byte[], waiting for get_bin_buffer.
     */
    private final List<List<List<Byte>>> temp_data = new ArrayList<>();
    /**
     * Per source overflow for records pushed while ready is false; a later push_data merges it
     * into temp_data.
     */
    private final List<List<List<Byte>>> temp_data2 = new ArrayList<>();

    /**
     * Set false while a method is moving records between the lists; push_data then diverts
     * incoming records to temp_data2, and get_bin_buffer skips its drain.
     */
    public boolean ready = true;

    public void add_hw(HW_interface hw ) {
        hw.clear_data();
        this.list_OF_hw.add(hw);
        this.temp_data.add(new ArrayList<List<Byte>>());
        this.temp_data2.add(new ArrayList<List<Byte>>());
        Log.e("storage", "temp_data: " +temp_data.size());


        // The handler is set after the per-source lists exist, so a push arriving through it finds
        // an index into both.
        hw.set_push_handler(this);
    }

    /**
     * Appends each byte[] of data to the source's queue, copied into a List<Byte>. mHw must have
     * been registered with add_hw, because its indexOf position selects the queue. A null or empty
     * data list adds nothing but still lets the overflow merge run.
     */
    public synchronized void push_data(List<byte[]> data, HW_interface mHw ) {
        int i = list_OF_hw.indexOf(mHw);

        if (ready)
        {
            ready = false;
            // Overflow is checked on this source only, but the loop below drains every source's
            // temp_data2 into temp_data, appending after what is already queued so arrival order
            // is kept.
            if (temp_data2.get(i).size() > 0)
            {
                Log.e("use temp_2", "here");
                for (int j =0 ; j< temp_data.size(); j++)
                {
                    for (int k =0; k< temp_data2.get(j).size(); k++) {
                        temp_data.get(j).add(temp_data2.get(j).get(k));
                    }
                    temp_data2.get(j).clear();
                }
            }

            if (data != null && data.size() > 0) {
                for (int j = 0; j < data.size() ; j++) {
                    List<Byte> tmp = new ArrayList<>();

                    // Bytes.asList is a view over the array; addAll copies it, so later changes to
                    // the caller's array do not reach the stored record.
                    tmp.addAll(Bytes.asList(data.get(j)));

                    this.temp_data.get(i).add(tmp);

                }
            }
            ready = true;
        } else
            if (data != null && data.size() > 0) {
            for (int j = 0; j < data.size(); j++) {
                List<Byte> tmp = new ArrayList<>();

                tmp.addAll(Bytes.asList(data.get(j)));


                this.temp_data2.get(i).add(tmp);

            }

        }
    }

    /**
     * Returns an equal number of records from every source, or empty lists when any source holds
     * 1000 or fewer and all is false (all takes the rest, at the end of a recording).
     */
    public synchronized List<List<List<Byte>>> get_bin_buffer(boolean all) {
        List<List<List<Byte>>> temp =  new ArrayList<>();
        // Starting at 10000 caps a batch at 10000 records per source even when every queue holds
        // more.
        int min_len = 10000;

        try
        {
            if (this.temp_data.size() > 0) {
                 // A shallow copy: the inner lists are the same objects as in temp_data, so the
                 // subList clear below removes exactly the records just copied into temp.
                 List<List<List<Byte>>> clon_temp_data = new ArrayList<>();

                clon_temp_data.addAll(this.temp_data);

                for (int i = 0; i < clon_temp_data.size(); i++) {
                    if (min_len > clon_temp_data.get(i).size())
                    {
                        min_len = clon_temp_data.get(i).size();
                    }
                    // One output list per source is added whatever happens next, so a call below
                    // the threshold returns a list of empty lists rather than an empty outer list.
                    temp.add(new ArrayList<List<Byte>>());
                }

                // Example: queues of 1500 and 2300 records give min_len 1500, which is above 1000,
                // so 1500 records (less the trim below) leave each queue; with 800 and 2300
                // nothing moves unless all is true. An empty queue makes min_len 0, so nothing
                // moves even with all.
                if (min_len > 1000 || all) {
                    if (this.ready) {
                        this.ready = false;

                        // Trims the batch to a whole multiple of HW_interface.PARAM_COUNT; the
                        // remainder stays queued for the next call.
                        int res = min_len % HW_interface.PARAM_COUNT;
                        min_len = min_len - res;

                        for (int i = 0; i < clon_temp_data.size(); i++) {
                            for (int j = 0; j < min_len; j++) {
                                temp.get(i).add(clon_temp_data.get(i).get(j));
                            }
                            Log.e("Storage1" , "temp_data " + this.temp_data.get(i).size());
                            // Copying before clearing hands out the first min_len records;
                            // clearing the subList then removes them from the live queue so they
                            // are not handed out twice.
                            temp_data.get(i).subList(0, min_len).clear();
                            Log.e("Storage2", "temp_data " + this.temp_data.get(i).size());
                            Log.e(">>>>","");
                        }
                        this.ready = true;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the partly filled temp is still returned.
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Builds the header as fields each preceded by one length byte, except the COL and SUB values,
     * which are single bare bytes. SUB_VAL comes from the first source's sensor flags only, while
     * each source's column names follow its own flags; read_header reads exactly SUB_VAL names per
     * source, so all sources need the same flags for the header to parse back. At least one source
     * must be registered.
     */
    public List<Byte> make_header() {
        List<Byte> Main = new ArrayList<>();

        byte[] APEX_HEADER = "APEX_HEADER".getBytes();
        byte[] TYPE = "TYPE".getBytes();
        byte[] COL = "COL".getBytes();
        byte[] SUB = "SUB".getBytes();

        byte[] TYPE_VAL = "RAW".getBytes();
        byte COL_VAL = (byte)this.list_OF_hw.size();

        // Starts at 1 for the Time column; for example, ICM and BARO enabled give 1 + 9 + 1 = 11,
        // matching Time, six Acc/Gyro names, BARO, and Roll, Pitch, Yaw.
        byte param_count =1;

        if (this.list_OF_hw.get(0).ICM_Sensor) {
            param_count += 9;
        }

        if (this.list_OF_hw.get(0).MAG_Sensor) {
            param_count += 3;
        }
        if (this.list_OF_hw.get(0).ADX_Sensor) {
            param_count += 3;
        }
        if (this.list_OF_hw.get(0).BARO_Sensor) {
            param_count += 1;
        }
        byte SUB_VAL = param_count;

        Main.add((byte)0x0B);
        Main.addAll(Bytes.asList(APEX_HEADER));

        Main.add((byte)0x04);
        Main.addAll(Bytes.asList(TYPE));

        Main.add((byte)TYPE_VAL.length);
        Main.addAll(Bytes.asList(TYPE_VAL));

        Main.add((byte)0x03);
        Main.addAll(Bytes.asList(COL));

        Main.add(COL_VAL);

        Main.add((byte)0x03);
        Main.addAll(Bytes.asList(SUB));

        Main.add( SUB_VAL);

        for (int i=0; i< this.list_OF_hw.size();i++) {

            Main.add((byte)this.list_OF_hw.get(i).IMU_location.length());
            Main.addAll(Bytes.asList(this.list_OF_hw.get(i).IMU_location.getBytes()));

            //Time section
            Main.add((byte)0x04);
            Main.addAll(Bytes.asList("Time".getBytes()));

            if (this.list_OF_hw.get(i).ICM_Sensor) {
                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("AccX".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("AccY".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("AccZ".getBytes()));

                Main.add((byte) 0x05);
                Main.addAll(Bytes.asList("GyroX".getBytes()));

                Main.add((byte) 0x05);
                Main.addAll(Bytes.asList("GyroY".getBytes()));

                Main.add((byte) 0x05);
                Main.addAll(Bytes.asList("GyroZ".getBytes()));
            }


            if (this.list_OF_hw.get(i).MAG_Sensor) {
                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("MagX".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("MagY".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("MagZ".getBytes()));
            }

            if (this.list_OF_hw.get(i).ADX_Sensor) {
                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("ADXx".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("ADXy".getBytes()));

                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("ADXz".getBytes()));
            }

            if (this.list_OF_hw.get(i).BARO_Sensor) {
                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("BARO".getBytes()));
            }

            // Roll, Pitch and Yaw are written after the other sensors, so the ICM columns form two
            // separate blocks in the column order.
            if (this.list_OF_hw.get(i).ICM_Sensor) {
                Main.add((byte) 0x04);
                Main.addAll(Bytes.asList("Roll".getBytes()));

                Main.add((byte) 0x05);
                Main.addAll(Bytes.asList("Pitch".getBytes()));

                Main.add((byte) 0x03);
                Main.addAll(Bytes.asList("Yaw".getBytes()));
            }
        }

        Main.add((byte)0x0A);
        Main.addAll(Bytes.asList("HEADER_END".getBytes()));

        return Main;
    }

    /**
     * Reads an 8-byte little-endian double.
     */
    private double bytes2double(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /**
     * Returns a new array with the bytes in reverse order; a is left unchanged.
     */
    private byte[] reverse(byte[] a) {
        byte[] b = new byte[a.length];
        for (int i = 0; i<a.length; i++) {
            int j = a.length-1-i;
            b[i] = a[j];
        }
        return b;
    }

    /**
     * Holds the bytes of an incomplete trailing record from the last parsed chunk; it starts at
     * 1024 bytes and keep_leftover grows it when more is left over.
     */
    byte[] convert_buffer = new byte[1024];
    /**
     * Count of valid bytes at the start of convert_buffer.
     */
    int last_read_index = 0;

    /**
     * Source count and values per source from the last header read; they persist so that later
     * chunks without a header still parse as records.
     */
    int COL_VAL = 0;
    int SUB_VAL = 0;

    /**
     * One entry per record, holding COL_VAL * SUB_VAL doubles in source-major order: value j of
     * source i sits at i * SUB_VAL + j, so source 1, value 3 with SUB_VAL 11 is index 14.
     */
    List<double []> DATA = new ArrayList<>();
    List<String> title1 = new ArrayList<String>();
    List<String> title2 = new ArrayList<String>();

    /**
     * Clears the parsed output only; COL_VAL, SUB_VAL and any carried leftover bytes stay, so a
     * further chunk still parses with the old header.
     */
    public void clear_all() {
        this.DATA.clear();
        this.title1.clear();
        this.title2.clear();
    }
    /**
     * Returns the live list, not a copy, so the caller sees rows added by later parsing, and
     * clear_all empties it.
     */
    public List<double []> Get_String_Data() {
        return this.DATA;
    }
    public List<String> Get_String_title1() {return this.title1;}
    public List<String> Get_String_title2() {return this.title2;}

    /**
     * True when a length byte exists at pointer and the whole field it announces fits in buffer.
     * The byte is signed, so lengths above 127 read as negative and are rejected.
     */
    private boolean has_field(byte[] buffer, int pointer) {
        return pointer < buffer.length && buffer[pointer] >= 0
                && pointer + 1 + buffer[pointer] <= buffer.length;
    }

    /**
     * Appends the unparsed tail of buffer to convert_buffer. Nothing is kept before a header has
     * set COL_VAL and SUB_VAL, so bytes seen before then are dropped. Example: COL_VAL 2 and
     * SUB_VAL 11 make 176-byte records; a 400-byte raw chunk yields two rows and keeps 48 bytes.
     */
    private void keep_leftover(byte[] buffer, int pointer) {
        if (this.COL_VAL <= 0 || this.SUB_VAL <= 0 || pointer >= buffer.length) {
            return;
        }
        int remaining = buffer.length - pointer;
        if (this.convert_buffer.length < this.last_read_index + remaining) {
            this.convert_buffer = Arrays.copyOf(this.convert_buffer, this.last_read_index + remaining);
        }
        System.arraycopy(buffer, pointer, this.convert_buffer, this.last_read_index, remaining);
        this.last_read_index += remaining;
    }

    /**
     * Maps each signed byte to its 0 to 255 value; for example, -1 becomes 255.
     */
    private int[] Convert2Unsigned(byte [] data )
    {
        int [] new_data = new int[data.length];

        for (int i = 0 ; i < data.length; i++)
        {
            if (data[i] < 0)
            {
                new_data[i] = data[i] + 256;
            }else
            {
                new_data[i] = data[i];
            }
        }
        return new_data;
    }

    /**
     * Parses one chunk of a file, with the leftover bytes of the previous chunk put in front of
     * it. The index is reset before parsing so that keep_leftover writes the new tail at the start
     * of convert_buffer. Parsed titles and rows go to title1, title2 and DATA.
     */
    public void File_Bin2String(byte[] data ) {
        byte[] main_data = new byte[data.length + this.last_read_index];

        // prepend the bytes left over from the previous chunk
        System.arraycopy(this.convert_buffer, 0, main_data, 0, this.last_read_index);
        System.arraycopy(data, 0, main_data, this.last_read_index, data.length);

        this.last_read_index = 0;

        this.read_header(main_data);
    }

    /**
     * Reads the first length-prefixed field. If it is APEX_HEADER, the method parses the header
     * fields and then the records after them; otherwise it treats the whole buffer as records,
     * using the COL_VAL and SUB_VAL kept from earlier. The returned list is never filled, and the
     * output goes to the fields.
     */
    public List<String> read_header(byte[] buffer) {
        List<String> result = new ArrayList<>();

        // An empty buffer, or one whose first byte is negative and so cannot be a length, returns
        // at once with nothing parsed or kept.
        if (buffer.length == 0 || buffer[0] < 0)
        {
            return result;
        }
        int pointer = 0;
        if (!this.has_field(buffer, pointer)) {
            return result;
        }
        byte [] byte_temp = new byte[buffer[pointer]];
        System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
        pointer+= buffer[pointer]+ 1;
        String str = new String(byte_temp, StandardCharsets.UTF_8);

        if (str.equals("APEX_HEADER")) {
            if (!this.has_field(buffer, pointer)) {
                return result;
            }
            byte_temp = new byte [buffer[pointer]];
            System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
            pointer+= buffer[pointer]+ 1;
            str = new String(byte_temp, StandardCharsets.UTF_8);
            // The TYPE value, which make_header writes as RAW, is read past and not used.
            if (str.equals("TYPE")) {
                if (!this.has_field(buffer, pointer)) {
                    return result;
                }
                byte_temp = new byte [buffer[pointer]];
                System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
                pointer+= buffer[pointer]+ 1;
                str = new String(byte_temp, StandardCharsets.UTF_8);
            }

            if (!this.has_field(buffer, pointer)) {
                return result;
            }
            byte_temp = new byte [buffer[pointer]];
            System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
            pointer+= buffer[pointer]+ 1;
            str = new String(byte_temp, StandardCharsets.UTF_8);
            // COL and SUB are each followed by one bare count byte, not a length-prefixed field;
            // if the name does not match, the count keeps its earlier value.
            if (str.equals("COL")) {
                if (pointer >= buffer.length) {
                    return result;
                }
                this.COL_VAL = (int)buffer[pointer];
                pointer += 1;
            }

            if (!this.has_field(buffer, pointer)) {
                return result;
            }
            byte_temp = new byte [buffer[pointer]];
            System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
            pointer+= buffer[pointer]+ 1;
            str = new String(byte_temp, StandardCharsets.UTF_8);
            if (str.equals("SUB")) {
                if (pointer >= buffer.length) {
                    return result;
                }
                this.SUB_VAL = (int)buffer[pointer];
                pointer += 1;
            }

            /////read col
            for (int i = 0; i < this.COL_VAL; i++) {
                if (!this.has_field(buffer, pointer)) {
                    return result;
                }
                byte_temp = new byte [buffer[pointer]];
                System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
                pointer+= buffer[pointer]+ 1;
                str = new String(byte_temp, StandardCharsets.UTF_8);
                this.title1.add(i > 0 ? "," + str : str);
                // title1 gets a "," before each source name past the first (in that name's own entry)
                // and one after each of its column names past the first, so the name lines up with its
                // block of title2 names and both lists keep the same length.
                for (int j = 0; j < this.SUB_VAL; j++) {
                    if (!this.has_field(buffer, pointer)) {
                        return result;
                    }
                    byte_temp = new byte [buffer[pointer]];
                    System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
                    pointer+= buffer[pointer]+ 1;
                    str = new String(byte_temp, StandardCharsets.UTF_8);
                    title2.add(str);
                    if (j > 0)
                    {this.title1.add(",");}
                }
            }

            if (!this.has_field(buffer, pointer)) {
                return result;
            }
            byte_temp = new byte [buffer[pointer]];
            System.arraycopy(buffer, pointer +1, byte_temp,0, buffer[pointer]);
            pointer+= buffer[pointer]+ 1;
            str = new String(byte_temp, StandardCharsets.UTF_8);
            // The end marker is read past whatever it contains; records start right after it.
            if (str.equals("HEADER_END")) {

            }
            byte [] double_bytes = new byte[8];
            // Reads whole records while enough bytes remain; each is COL_VAL * SUB_VAL
            // little-endian doubles, 176 bytes for 2 sources of 11 values. A zero count from the
            // header means no records are read.
            while (this.COL_VAL > 0 && this.SUB_VAL > 0)
            {
                double [] double_array = new double[this.COL_VAL * this.SUB_VAL];
                if (buffer.length < (this.COL_VAL * this.SUB_VAL * 8) + pointer)
                {
                    break;
                }

                for (int i =0;i< this.COL_VAL;i++)
                {
                    for (int j = 0; j < this.SUB_VAL; j++)
                    {
                        System.arraycopy(buffer, pointer, double_bytes,0, 8);
                        double_array[(i * this.SUB_VAL )+ j] = this.bytes2double(double_bytes);


                        pointer += 8;
                    }
                }
                this.DATA.add(double_array);
            }

            // Any partial record at the tail is carried into the next File_Bin2String call.
            this.keep_leftover(buffer, pointer);
            return result;

        } else
        {
            // is RAW!
            pointer = 0;
            byte [] double_bytes = new byte[8];
            while (this.COL_VAL > 0 && this.SUB_VAL > 0)
            {
                double [] double_array = new double[this.COL_VAL * this.SUB_VAL];
                if (buffer.length < (this.COL_VAL * this.SUB_VAL * 8) + pointer)
                {
                    break;
                }

                for (int i =0;i< this.COL_VAL;i++)
                {
                    for (int j = 0; j < this.SUB_VAL; j++)
                    {
                        System.arraycopy(buffer, pointer, double_bytes,0, 8);
                        double_array[(i * this.SUB_VAL )+ j] = this.bytes2double(double_bytes);


                        pointer += 8;
                    }
                }
                this.DATA.add(double_array);
            }

            this.keep_leftover(buffer, pointer);
            return result;
        }

    }
}
