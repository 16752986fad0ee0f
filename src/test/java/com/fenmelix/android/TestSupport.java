/*
 * Holds the server as a child process in a static field, so start and stop are synchronized and
 * this JVM starts at most one server. Tests that upload stop it so the next one starts fresh.
 * Every asynchronous check goes through waitUntil, which runs queued main-thread work and also
 * gives background threads real time to finish.
 */
package com.fenmelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmelix.android.sync.SplashScreenActivity;
import com.fenmelix.android.sync.SyncData;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared test plumbing: a fresh copy of the database for each test (DataBaseHelper copies the asset
 * to its fixed path when none is there), the stub server of stubs/ started when none runs, and a
 * wait that lets background tasks finish while the main looper runs.
 */
public final class TestSupport {

  private static final File DATABASE =
      new File("/data/data/com.fenmelix.android/databases/v2/fenmelix.sqlite");
  /** The certificate the build makes; with it the server also serves HTTPS on port 443. */
  private static final File CERTIFICATE = new File("target/stub-tls/cert.pem");
  private static Process server;

  private TestSupport() {}

  public static void freshDatabase() {
    // A missing file is not an error here: File.delete just returns false.
    DATABASE.delete();
  }

  public static boolean serverRunning() {
    // Counts as running when anything accepts a connection on port 80, whoever started it.
    return answers(80);
  }

  private static boolean answers(int port) {
    try (Socket socket = new Socket()) {
      // Gives up after 300 ms; a refused or timed-out connection both yield false.
      socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Starts stubs/server.py unless a server already answers on port 80. */
  public static synchronized void startServer() throws Exception {
    // server != null covers a server started here; the port check avoids a second one when another
    // process already serves.
    if (server != null || serverRunning()) {
      return;
    }
    server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
    // The hook stops the child process when the JVM exits, even if no test stopped it.
    Runtime.getRuntime().addShutdownHook(new Thread(TestSupport::stopServer));
    // When the certificate exists, also waits for port 443, so tests do not begin before both
    // listeners accept.
    waitUntil(() -> serverRunning() && (!CERTIFICATE.exists() || answers(443)));
  }

  /** Stops the server this JVM started, if any. */
  public static synchronized void stopServer() {
    if (server != null) {
      server.destroy();
      try {
        // Waiting for exit frees the port before a later startServer checks it.
        server.waitFor();
      } catch (InterruptedException e) {
        // Restores the interrupt flag instead of dropping it.
        Thread.currentThread().interrupt();
      }
      // Cleared so the next startServer launches a new process.
      server = null;
    }
  }

  /**
   * Fills the database from the stub server through the app's own SyncData, as the download dialog
   * on the splash screen does; returns once the splash screen has finished, with its start of the
   * main screen forgotten.
   */
  public static void downloadData(boolean images) throws Exception {
    startServer();
    SplashScreenActivity splash =
        Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    new SyncData(splash.getDataBase(), splash, images).execute();
    waitUntil(splash::isFinishing);
    // Drops the queued main-screen intent, so tests that inspect started activities see only their
    // own.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
  }

  /**
   * Runs the main looper, moving its clock on, until the condition holds; fails after 30 seconds.
   * From here on frames run only as the clock moves, since a loading dialog's spinner restarts
   * itself while the dialog shows and would keep an idle looper busy.
   */
  public static void waitUntil(Callable<Boolean> condition) throws Exception {
    ShadowChoreographer.setPaused(true);
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      // The looper is driven only when called on the main thread; from another thread the loop
      // just sleeps and checks again.
      if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
        // Each pass moves the clock 50 ms so delayed posts fire, while the 30-second limit counts
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met in time");
      }
      // Real sleep gives background threads time between passes.
      Thread.sleep(50);
    }
  }


}
