/*
 * Runs the AegisJNI console entry point with standard output captured. It then checks that the
 * printed walk holds the revision line, a prototype with its nested type, an object's guid and a
 * JSON setting.
 */
package ru.renvorix.aegis.JNICoreWrap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AegisJNITest {

    @Test
    void consoleWalkPrintsRevisionPrototypesAndEveryObject() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The UTF-8 autoflushing stream puts all that main prints into the buffer, and the finally
        // block restores the real output even when main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            AegisJNI.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Revision: 60059"), text);
        assertTrue(text.contains("    SERVICE\n        WEBSERVER_LAUNCHER"), text);
        assertTrue(text.contains("        guid: {A0000000-0000-0000-0000-000000000002}"), text);
        assertTrue(text.contains("\"port\":10080"), text);
    }
}
