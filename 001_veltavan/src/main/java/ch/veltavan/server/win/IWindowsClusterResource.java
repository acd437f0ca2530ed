/*
 * Declares two boolean liveness queries, looksAlive and isAlive, for a cluster resource.
 */
package ch.veltavan.server.win;

public interface IWindowsClusterResource
{
	public boolean looksAlive();

	public boolean isAlive();
}
