// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3.datatype;

import java.util.List;

public class BmobQueryResult<T> {
    private final List<T> results;

    public BmobQueryResult(List<T> results) {
        this.results = results;
    }

    public List<T> getResults() {
        return results;
    }
}
