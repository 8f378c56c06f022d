/*
 * A stand-in for Google's Cloud SQL socket factory (mysql-socket-factory-connector-j-8), whose Cloud SQL service
 * can't be had here; it is on the test classpath only. It opens a plain socket to the server that the driver names,
 * which is this machine's MariaDB when the URL names no host, and ignores cloudSqlInstance.
 */
package com.google.cloud.sql.mysql;

import com.mysql.cj.protocol.StandardSocketFactory;

/**
 * Google's factory instead connects to the instance that cloudSqlInstance names.
 */
public class SocketFactory extends StandardSocketFactory {
}
