// Stand-in for the MdStream news SDK (com.dm.mdstream): told which channel the user chose to share to.
package com.dm.mdstream.internal;

import com.dm.mdstream.bridge.model.ShareChannel;

public interface ShareCallBack {
    void onShare(ShareChannel shareChannel);
}
