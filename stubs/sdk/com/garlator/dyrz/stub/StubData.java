// Part of the stand-ins: reads their shared data file /dyrz-stub-data.json from the class path.
package com.garlator.dyrz.stub;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StubData {

    public static JSONObject read() throws Exception {
        InputStream in = StubData.class.getResourceAsStream("/dyrz-stub-data.json");
        if (in == null) {
            throw new IOException("/dyrz-stub-data.json not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
