// Stand-in for DanmakuFlameMaster (master.flame.danmaku): gives the loader for a data format. The
// Bilibili loader reads the whole stream (and closes it); its data source gives a fresh stream of it.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        // Every tag but bili gives null here; the library also loads its acfun tag.
        if (!TAG_BILI.equals(tag)) return null;
        return new ILoader() {
            private IDataSource<InputStream> source;

            @Override
            public void load(InputStream stream) throws IllegalDataException {
                try (stream) {
                    byte[] bytes = stream.readAllBytes();
                    source = () -> new ByteArrayInputStream(bytes);
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                return source;
            }
        };
    }
}
