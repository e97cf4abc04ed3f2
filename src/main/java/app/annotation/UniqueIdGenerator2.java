package app.annotation;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generates IDs from the host's IP address, the current time and a
 * sequence number.
 */
class UniqueIdGenerator2 {

    /**
     * Shared by all callers; applyPattern changes it in place, which is why the methods using it
     * are synchronized.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat();
    
    private UniqueIdGenerator2() {
    }

    // The hex representation of the IP address of this host.
    private static String hostHex = null;
    
    // A sequence number appended to each id; it wraps after 60000.
    private static int sequence = 0;

    /**
     * Returns an id of this format: "V" + <hex ip address> + <hex milliseconds from the epoch> + <hex sequence number>
     *
     * @return a unique id.
     */
    public static synchronized String nextHexId() {
        // Layout: two hex digits per IPv4 field (eight for four fields), eleven for the time and
        // five for the sequence. A host address that can't be had or read as IPv4 fields leaves
        // the host part "00000000".
        String id = null;
                
        try {
            // Initialize hostHex if it hasn't been done yet.
            if (hostHex == null) {
                try {
                    String ipAddress = InetAddress.getLocalHost().getHostAddress();
                    
                    hostHex = new String();
                    
                    StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");
                    
                    decimalFormat.applyPattern("00");
                    while (tokenizer.hasMoreTokens()) {
                        String ipField = tokenizer.nextToken();
                            String hex = Integer.toHexString(Integer.parseInt(ipField)).toUpperCase();
                            while (hex.length() < 2) hex = "0" + hex;
                            if (hostHex == null) {
                                hostHex = hex;
                            } else {
                                hostHex += hex;
                            }
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hostHex = "00000000";
                }
            }
            
            id = hostHex;
            // Get time as a hex string.
            String time = Long.toHexString(System.currentTimeMillis()).toUpperCase();
            while (time.length() < 11) time = "0" + time;
            
            id += time;
            // Append the sequence number.

            if (sequence >= 60000) {
                sequence = 0;
            }
            
            sequence++;
            String seq = Long.toHexString(sequence).toUpperCase();
            while (seq.length() < 5) seq = "0" + seq;
            id += seq;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "V" + id;
    }
    
    private static StringBuffer hostBits;
    
    /**
     * Returns an id made of the reversed binary timestamp, the bits of the ip
     * address and a sequence number, encoded six bits per character.
     *
     * @return a unique id.
     */
    public static synchronized String nextBinaryId() {
        StringBuffer encoded = new StringBuffer();
        try {
            StringBuffer buffer = new StringBuffer();
            String timeBits = Long.toBinaryString(System.currentTimeMillis());
            StringBuffer reverseBuffer = new StringBuffer(timeBits.length());
            // The timestamp bits are reversed so the fastest-changing low bits come first.
            for(int i = timeBits.length()-1; i >= 0; i--)
                reverseBuffer.append(timeBits.charAt(i));
            
            buffer.append(reverseBuffer.toString());
            
            // Pads the reversed time to 44 bits, which holds millisecond values below 2^44.
            for (int i = 0; i < (44 - timeBits.length()); i++) buffer.append("0");
            
            // Initialize hostBits if it hasn't been done yet.
            if (hostBits == null) {
                try {
                    String ipAddress = InetAddress.getLocalHost().getHostAddress();
                    
                    hostBits = new StringBuffer();
                    
                    StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");
                    
                    while (tokenizer.hasMoreTokens()) {
                        String ipField = tokenizer.nextToken();
                            String bits = Integer.toBinaryString(Integer.parseInt(ipField));
                            
                            // Pads each field to nine bits.
                            for (int i = 8 - bits.length(); i >= 0; i--) {
                                hostBits.append("0");
                            }
                            
                            hostBits.append(bits);
                        
                    }
                } catch (Exception e) {
                    // As in nextHexId: the 36 address bits stay zero.
                    e.printStackTrace();
                    hostBits = new StringBuffer("0".repeat(36));
                }
            }
            
            buffer.append(hostBits);

            // Append the sequence number as 16 bits.

            if (sequence >= 60000) {
                sequence = 0;
            }
            
            sequence++;
            String seqBits = Integer.toBinaryString(sequence);

            for (int i = 16 - seqBits.length(); i > 0; i--) buffer.append("0");
            buffer.append(seqBits);
             
            // Convert each sequence of 6 bits to a character of ENCODING_TABLE.
            int length = buffer.length();
            // 44 + 36 + 16 = 96 bits, giving 16 characters. substring(i, i+6) needs the total to
            // be a multiple of six.
            for (int i = 0; i < length; i+=6) {
                int number = Integer.parseInt(buffer.substring(i, i+6), 2);
                encoded.append((char)ENCODING_TABLE[number]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encoded.toString();
    }

    /**
     * One entry for each 6-bit value, 0 to 63.
     */
    private static final int[] ENCODING_TABLE = {
    // A - Q
    0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
        0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F,
        0x50, 0x51,
        // R - Z
        0x52, 0x53, 0x54, 0x55, 
        0x56, 0x57, 0x58, 0x59, 
        0x5A,
        
        // a - z
        0x61, 0x62, 0x63, 0x64, 
        0x65, 0x66, 0x67, 0x68,
        0x69, 0x6A, 0x6B, 0x6C,
        0x6D, 0x6E, 0x6F,
        0x70, 0x71, 0x72, 
        0x73, 0x74, 0x75, 
        0x76, 0x77, 0x78, 
        0x79, 0x7A,
        
        // 0-9
        0x30, 0x31, 
        0x32, 0x33, 
        0x34, 0x35, 
        0x36, 0x37, 
        0x38, 0x39,
        // . _
        0x2E, 0x5F, 
        
    };
    private static final int ENCODING_LENGTH = ENCODING_TABLE.length;
    
    /**
     * Prints any generated name seen before. Vector.contains scans linearly, so each check gets
     * slower as the list grows.
     */
    public static void main(String[] args) {
        Vector list = new Vector(10000);
        for (int i = 0; i < 6852998; i++) {
            String tempId = nextHexId();
            if (list.contains(tempId)) System.out.println("duplicate: " + tempId);
            list.add(tempId);
        }

    }
}
