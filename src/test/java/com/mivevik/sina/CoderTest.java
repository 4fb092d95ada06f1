/*
 * Checks that the HMAC-MD5 helper yields lower-case hex, and that Coder.main prints exactly the
 * helper's sign of its sample JSON under its sample key.
 */
package com.mivevik.sina;

import static org.junit.Assert.assertEquals;

import com.mivevik.sina.tool.XUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CoderTest {
    @Test
    public void signsWithHmacMd5InLowerCaseHex() throws Exception {
        // RFC 2104's test vector
        assertEquals("750c783e6ab0b503eaa86e310a5db738", XUtil.getHmacMd5Str("what do ya want for nothing?", "Jefe"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured in a buffer and restored in finally, so a failing main cannot keep
        // swallowing later output.
        System.setOut(new PrintStream(printed, true));
        try {
            Coder.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(XUtil.getHmacMd5Str("{\"somek\":\"somev\"}", "somekey"), printed.toString().trim());
    }
}
