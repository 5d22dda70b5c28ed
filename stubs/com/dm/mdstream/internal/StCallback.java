// Stand-in for the MdStream news SDK (com.dm.mdstream): the answer to a content request.
package com.dm.mdstream.internal;

import java.io.IOException;

public interface StCallback<T> {
    void onFailure(IOException e);

    void onResponse(T response, int offsetPlusValue);
}
