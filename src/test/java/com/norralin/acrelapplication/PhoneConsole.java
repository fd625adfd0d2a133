/*
 * Runs the nested Session test through JUnit and exits with 0 if it passed and 1 otherwise.
 * Session launches a Phone and reads one command per line from standard input as UTF-8. It picks
 * the action by the first word and prints the result. It then prints the log events that command
 * added and the class of the top activity. A RuntimeException from a command is printed and the
 * loop goes on; end of input or quit ends the test.
 */
package com.norralin.acrelapplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (MyApplication, then the launcher activity) under Robolectric and
 * reads commands on standard input: screen, tap ID|TEXT, type ID TEXT, back, wait SECONDS, push JSON
 * (a message through the push channel), notification (taps the newest one), allow | deny (answers the
 * app's permission request), pick FILE (the picture the next camera or picker request gets), location
 * LATITUDE LONGITUDE (the device's position), quit.
 * See the README for the command line.
 */
public class PhoneConsole {
    public static void main(String[] args) {
        // Set before JUnit builds the Robolectric runner for Session, so the runner sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The exit code follows the JUnit result: an assertion or checked exception escaping run()
        // gives 1.
        boolean ok = new JUnitCore().run(Session.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    /**
     * Session runs as a test so that Robolectric supplies the Android environment; native graphics
     * mode lets screenshots hold rendered pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            Phone phone = new Phone().launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // Numbers the screenshot files, so the first screen command writes
            // target/screen-1.png, the second screen-2.png.
            int shots = 0;
            System.out.println("ready: " + phone.top().getClass().getName());
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // A limit of 3 keeps spaces in the last part, so "type note hello world" gives the
                // field "note" and the text "hello world"; tap, push and pick instead take
                // everything after the command word.
                String[] parts = line.split(" ", 3);
                int logSize = phone.log.size();
                try {
                    switch (parts[0]) {
                        case "screen":
                            System.out.print(phone.screen());
                            File shot = phone.screenshot(new File("target/screen-" + (++shots) + ".png"));
                            System.out.println("screenshot: " + (shot == null ? "none" : shot.getPath()));
                            break;
                        case "tap":
                            // substring(4) skips "tap" and one separator; a bare "tap" throws
                            // StringIndexOutOfBoundsException, which is reported as an app error.
                            String what = line.substring(4).trim();
                            System.out.println(phone.tap(what) ? "tapped " + what : "not shown: " + what);
                            break;
                        case "type":
                            // The && short-circuits, so "type" with fewer than three parts prints
                            // "no such field" without calling phone.type.
                            System.out.println(parts.length == 3 && phone.type(parts[1], parts[2]) ? "typed" : "no such field");
                            break;
                        case "back":
                            phone.back();
                            System.out.println("back");
                            break;
                        case "wait":
                            // A missing or non-numeric argument throws here and is reported
                            // through the catch below.
                            phone.waitSeconds(Double.parseDouble(parts[1]));
                            System.out.println("waited");
                            break;
                        case "push":
                            System.out.println(phone.push(line.substring(4).trim()) ? "pushed" : "push channel is off");
                            break;
                        case "notification":
                            System.out.println(phone.openNotification() ? "opened the newest notification" : "no notification");
                            break;
                        case "allow":
                        case "deny":
                            boolean allow = parts[0].equals("allow");
                            System.out.println(phone.answerPermissions(allow) ? (allow ? "allowed" : "denied") : "no permission request");
                            break;
                        case "pick":
                            File picked = new File(line.substring(4).trim());
                            // The path is made absolute against the console's working directory
                            // before the phone receives it.
                            if (picked.isFile()) phone.pick(picked.getAbsoluteFile());
                            System.out.println(picked.isFile() ? "the next camera or picker request gets " + picked : "no such file: " + picked);
                            break;
                        case "location":
                            phone.location(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                            System.out.println("the device is at " + parts[1] + ", " + parts[2]);
                            break;
                        case "quit":
                            // Returning ends the test normally, so main exits with 0.
                            return;
                        default:
                            System.out.println("commands: screen | tap ID|TEXT | type ID TEXT | back | wait SECONDS | push JSON | notification | allow | deny | pick FILE | location LAT LON | quit");
                    }
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught; an IOException from readLine or an Error
                    // still ends the session.
                    System.out.println("app error: " + e);
                }
                for (String event : phone.log.subList(logSize, phone.log.size())) System.out.println("  " + event);
                // top() can be null once every activity has finished.
                System.out.println("top: " + (phone.top() == null ? "none" : phone.top().getClass().getName()));
            }
        }
    }
}
