/*
 * Integer connection state codes that CardReader stores and isConnected checks.
 */
package jalderio.ae.readersmgt;

public final class ConnectionStatus {

	public static int statusConnected = 1;
	public static int statusDisconnected = 0;
	public static int statusFailed = -1;
}
