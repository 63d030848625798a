/*
 * Checks under Robolectric that the fixed ids in several network packages' R classes resolve to
 * resources with the expected entry names. Entry names are compared for a layout, an id, a
 * drawable and an xml file. Two packages' app_name ids must give the same string, and loading the
 * layout and a drawable must not throw. An id that no longer matches the resource table fails one
 * of these lookups.
 */
package cn.ixdania.admobgensdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R classes of the network packages name resources by fixed ids; each id must find its resource. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void handWrittenIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("download_notification_layout",
                res.getResourceEntryName(cn.ixdania.admobgensdk.toutiao.R.layout.download_notification_layout));
        assertEquals("download_success_status",
                res.getResourceEntryName(cn.ixdania.admobgensdk.toutiao.R.id.download_success_status));
        assertEquals("gdt_ic_express_volume_on",
                res.getResourceEntryName(cn.ixdania.admobgensdk.gdt.R.drawable.gdt_ic_express_volume_on));
        assertEquals("baidu_ad_file_paths", res.getResourceEntryName(cn.ixdania.admobgensdk.baidu.R.xml.baidu_ad_file_paths));
        assertEquals(res.getString(cn.ixdania.admobgensdk.gdt.R.string.app_name),
                res.getString(cn.ixdania.admobgensdk.baidu.R.string.app_name));
        // The layout's parser is closed straight away because the test only needs the lookup to
        // succeed.
        res.getLayout(cn.ixdania.admobgensdk.toutiao.R.layout.download_notification_layout).close();
        res.getDrawable(cn.ixdania.admobgensdk.gdt.R.drawable.gdt_ic_express_close, null);
    }
}
