/*
 * Holds one outstanding download request: its ids, names and completion callback.
 */
package unnamed;

public final class PendingRequest
{

    public byte rmsIds[]; // 原rmsID
    public String names[];
    public AssetTypes callback; // 资源下载完成时回调

    public PendingRequest(ResourceDownloader downloader)
    {
    }
}
