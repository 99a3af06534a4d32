// Stand-in for the BASE64Decoder library class: hands on to java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
