// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a parser turns a loaded data source into danmaku.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public abstract IDanmakus parse();
}
