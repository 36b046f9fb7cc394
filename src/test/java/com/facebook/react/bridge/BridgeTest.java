/*
 * Robolectric tests check several single-letter classes of this package only through the results
 * they give. The first two tests cover typed reads, type reports, key iteration and deep copying
 * of a map built from JSON or from a Java map. Another test covers a result with nested values,
 * sent from a worker thread and delivered on the main looper. The last covers activity results
 * passed through a Flutter ActivityPluginBinding to a registered listener.
 */
package com.facebook.react.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void readsNestedJsonWithTypesKeysAndDeepCopies() throws Exception {
        // Seven top-level keys hold a string, an int, a double, a boolean, an explicit null, an
        // object holding a mixed array and a plain array, so each read below has a value of the
        // kind it reads.
        h map = new h(new JSONObject("{\"s\":\"x\",\"i\":3,\"d\":2.5,\"b\":true,\"n\":null,"
                + "\"o\":{\"a\":[1,{\"z\":2}]},\"arr\":[4,5]}"));
        assertEquals("x", map.t("s"));
        // Through t, the int 3 is expected back as the text "3", and the explicit null as null
        // rather than as text.
        assertEquals("3", map.t("i"));
        assertNull(map.t("n"));
        assertEquals(Integer.valueOf(3), map.q("i"));
        // q returns the int but is expected to throw on 2.5. n reads 2.5 as a float and gives NaN,
        // not zero, for an absent key.
        assertThrows(Exception.class, () -> map.q("d"));
        assertTrue(map.l("b"));
        assertEquals(2.5f, map.n("d"), 0f);
        assertTrue(Float.isNaN(map.n("missing")));
        assertTrue(map.v("s"));
        assertFalse(map.v("n"));
        assertEquals(5, map.k("arr").a(1));
        // Asking k or s for a key that holds a string is expected to give null rather than throw.
        assertNull(map.k("s"));
        assertEquals(1, map.s("o").k("a").a(0));
        assertNull(map.s("s"));

        assertEquals(j.Array, map.u("arr"));
        assertEquals(j.Map, map.u("o"));
        assertEquals(j.Boolean, map.u("b"));
        assertEquals(j.Number, map.u("i"));
        assertEquals(j.String, map.u("s"));
        assertEquals(j.Null, map.u("n"));
        // An absent key and an explicit null both report j.Null.
        assertEquals(j.Null, map.u("missing"));

        List<String> keys = new ArrayList<>();
        for (i it = map.x(); it.b(); ) {
            keys.add(it.a());
        }
        // Only the seven top-level keys are visited; the keys of the nested object are not
        // counted.
        assertEquals(7, keys.size());

        HashMap deep = map.y();
        // The copy from y is expected to turn nested JSON objects and arrays into java.util Map
        // and List values all the way down, while the explicit null stays the JSONObject.NULL
        // marker.
        List<?> nested = (List<?>) ((Map<?, ?>) deep.get("o")).get("a");
        assertEquals(1, nested.get(0));
        assertEquals(2, ((Map<?, ?>) nested.get(1)).get("z"));
        assertEquals(JSONObject.NULL, deep.get("n"));
    }

    @Test
    public void mapBuiltFromJavaListReportsArray() {
        Map<String, Object> source = new HashMap<>();
        List<Object> list = new ArrayList<>();
        list.add("a");
        source.put("list", list);
        // A java.util.List value, not only a JSON array, is expected to report j.Array.
        assertEquals(j.Array, new h(source).u("list"));
    }

    @Test
    public void resultReachesFlutterOnMainThread() throws Exception {
        // The result holds a nested item list with a string and an m, plus one entry from each
        // setter used, so the delivered object carries every value kind.
        l result = b.b();
        k items = b.a();
        items.d("one");
        items.c(new m());
        result.a("items", items);
        result.c("ok", true);
        result.d("amount", 1.5);
        result.f("count", 2);
        result.j("name", "n");
        result.i("none");

        List<Object> received = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        d sender = new d(value -> {
            received.add(value);
            threads.add(Thread.currentThread());
        });
        // The result is sent on a worker thread. After join nothing has arrived, which shows that
        // delivery is posted rather than made on the sending thread.
        Thread worker = new Thread(() -> sender.a(result));
        worker.start();
        worker.join();
        assertTrue(received.isEmpty());

        // Running the main looper's queued work delivers the result once, on the main thread, as
        // an l whose nested list still has two items.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        l delivered = (l) received.get(0);
        assertEquals(2, ((k) delivered.get("items")).size());
        assertTrue(delivered.containsKey("none"));
        assertEquals(Boolean.TRUE, delivered.get("ok"));
    }

    @Test
    public void registeredListenerGetsActivityResults() {
        FlutterFragmentActivity activity = Robolectric.buildActivity(FlutterFragmentActivity.class).setup().get();
        ActivityPluginBinding binding = new ActivityPluginBinding(activity);
        List<Object[]> calls = new ArrayList<>();
        c listener = new c() {
            @Override
            public void a(Activity from, int requestCode, int resultCode, Intent data) {
                calls.add(new Object[]{from, requestCode, resultCode, data});
            }
        };
        e context = new e(binding);
        context.a(listener);
        Intent data = new Intent("done");

        // The binding itself answers false, yet the listener registered through e still receives
        // the activity, request code 7 and the same Intent instance.
        assertFalse(binding.onActivityResult(7, Activity.RESULT_OK, data));
        assertEquals(1, calls.size());
        assertSame(activity, calls.get(0)[0]);
        assertEquals(7, calls.get(0)[1]);
        assertSame(data, calls.get(0)[3]);

        // An f built over this binding is expected to return the binding's activity. Building one
        // over a plain FragmentActivity's binding is expected to throw IllegalStateException.
        assertSame(activity, new f(context) { }.a());
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertThrows(IllegalStateException.class, () -> new f(new e(new ActivityPluginBinding(plain))) { });
    }
}
