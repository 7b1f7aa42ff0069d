/*
 * Runs a dovecot IMAP server for one test, with every file under a directory given by the caller.
 * It creates a one-day self-signed certificate with openssl, a passwd-file with one plain-text
 * user, maildir storage, and a config that listens on loopback over IMAPS only. The constructor
 * returns once the port accepts a TCP connection, and stop() must be called afterwards to shut the
 * server down.
 */
package com.veltanex.utils.mail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: a real Dovecot (Debian's dovecot-imapd) on a free loopback IMAPS port, one user ann/secret.
 */
class Dovecot {

	private final Path conf;

	final int port;

	Dovecot(Path dir) throws Exception {
		// Opening and closing a socket on port 0 only finds a port that was free a moment ago;
		// dovecot binds it later.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=localhost",
				"-keyout", dir + "/key.pem", "-out", dir + "/cert.pem");
		Files.writeString(dir.resolve("passwd"), "ann:{PLAIN}secret::::::\n");
		// Mail is stored as the mail user, so the maildir root must be writable by everyone, and
		// the test directory must be traversable by everyone.
		Files.createDirectories(dir.resolve("mail")).toFile().setWritable(true, false);
		dir.toFile().setExecutable(true, false);
		// Port 0 on the plain imap listener disables it, leaving only IMAPS on the reserved port.
		conf = Files.writeString(dir.resolve("dovecot.conf"), String.join("\n", "protocols = imap",
				"listen = 127.0.0.1", "base_dir = " + dir + "/run", "state_dir = " + dir + "/state",
				"log_path = " + dir + "/dovecot.log", "ssl = required", "ssl_cert = <" + dir + "/cert.pem",
				"ssl_key = <" + dir + "/key.pem", "mail_location = maildir:" + dir + "/mail/%u", "mail_uid = mail",
				"mail_gid = mail", "first_valid_uid = 1", "passdb {", "driver = passwd-file", "args = " + dir + "/passwd",
				"}", "userdb {", "driver = passwd-file", "args = " + dir + "/passwd", "}", "service imap-login {",
				"inet_listener imap {", "port = 0", "}", "inet_listener imaps {", "port = " + port, "}", "}", ""));
		run("dovecot", "-c", conf.toString());
		// Tries up to 100 times, 100 ms apart, about ten seconds in all. If the port never
		// answers, the dovecot log is put into the exception message.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("dovecot did not start: " + Files.readString(dir.resolve("dovecot.log")));
	}

	void stop() throws Exception {
		run("dovecot", "-c", conf.toString(), "stop");
	}

	private static void run(String... command) throws Exception {
		// Output is discarded, so a failing command is reported only by its command line; any
		// non-zero exit status counts as failure.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command) + " failed");
	}
}
