/*
 * Checks how ApiResponse and ApiResult turn JSON text into beans, lists, totals and messages,
 * using CategoryBean, whose cid field tells each parsed object apart. ApiResponse reads the
 * "status" shape and ApiResult the "code"/"msg" shape. The assertions pin which key wins when the
 * same value sits at more than one level.
 */
package com.renvirel.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.base.bean.base.ApiResult;
import com.renvirel.android.bean.CategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
    /**
     * Every ApiResponse here is parsed with CategoryBean as its bean class.
     */
    private static ApiResponse<Object> response(String json) {
        return new ApiResponse<>(json, CategoryBean.class);
    }

    private static String cid(Object bean) {
        return ((CategoryBean) bean).cid;
    }

    private static List<String> cids(List<?> beans) {
        List<String> out = new ArrayList<>();
        for (Object b : beans) out.add(cid(b));
        return out;
    }

    @Test
    public void apiResponseFillsDataListTotalAndAuthByPrecedence() {
        // The top-level total ("9") beats the one inside data ("3"); data itself becomes the bean
        // and its own list becomes list.
        ApiResponse<Object> r = response("{status:200,info:'ok',total:'9',data:{cid:'5',total:'3',list:[{cid:'1'},{cid:'2'}]}}");
        assertEquals(200, r.status);
        assertEquals("ok", r.info);
        assertEquals("5", cid(r.data));
        assertEquals(asList("1", "2"), cids(r.list));
        assertEquals("9", r.total);
        // Without a top-level total, data's total ("3") is used, and without a list inside data,
        // list stays null.
        r = response("{status:200,data:{cid:'5',total:'3'}}");
        assertEquals("5", cid(r.data));
        assertNull(r.list);
        assertEquals("3", r.total);
        // An array as data fills list and leaves data null.
        r = response("{status:200,data:[{cid:'7'}]}");
        assertEquals(asList("7"), cids(r.list));
        assertNull(r.data);
        // A top-level auth replaces data with its string.
        assertEquals("tok", response("{status:200,data:{cid:'5'},auth:'tok'}").data);
        // String data parsed with String as the class is kept even when status is not 200.
        assertEquals("text", new ApiResponse<>("{status:300,data:'text'}", String.class).data);

        // parseValueMap and parseListMap find keys both at the top level (user, name, tags) and
        // inside data (cats), and put every result into listMap under its key.
        r = response("{status:200,user:{cid:'4'},name:'n',tags:['x','y'],data:{cats:[{cid:'8'}]}}");
        HashMap<String, Class> values = new HashMap<>(), lists = new HashMap<>();
        values.put("user", CategoryBean.class);
        values.put("name", String.class);
        lists.put("tags", String.class);
        lists.put("cats", CategoryBean.class);
        r.parseValueMap(values);
        r.parseListMap(lists);
        assertEquals("4", cid(r.listMap.get("user")));
        assertEquals("n", r.listMap.get("name"));
        assertEquals(asList("x", "y"), r.listMap.get("tags"));
        assertEquals(asList("8"), cids((List<?>) r.listMap.get("cats")));
    }

    @Test
    public void apiResultFollowsTheCodeAndItsParsersReadData() {
        ApiResult r = new ApiResult();
        // Code 0 means failure, and msg becomes the message.
        r.parseBean("{code:0,msg:'bad'}", CategoryBean.class);
        assertFalse(r.success);
        assertEquals("bad", r.message);
        r = new ApiResult();
        r.message = "kept";
        // With no code, success is false, an earlier message is kept, and list stays null even
        // though data holds an empty list.
        r.parseBean("{msg:'no code',data:{list:[]}}", CategoryBean.class);
        assertFalse(r.success);
        assertEquals("kept", r.message);
        assertNull(r.list);
        r = new ApiResult();
        // totalnum and pagesize inside data fill totalNum and pageSize.
        r.parseBean("{code:1,msg:'ok',data:{totalnum:12,pagesize:5,list:[{cid:'1'}]}}", CategoryBean.class);
        assertTrue(r.success);
        assertEquals("ok", r.message);
        assertEquals(12, r.totalNum);
        assertEquals(5, r.pageSize);
        assertEquals(asList("1"), cids(r.list));

        String ok = "{code:1,msg:'m',data:{cid:'9',n:4,s:'t',cat:{cid:'6'},cats:[{cid:'3'}]}}";
        // The field parsers read from inside data; parseStringField gives "" when there is no
        // data.
        assertEquals(4, new ApiResult().parseIntField(ok, "n"));
        assertEquals("t", new ApiResult().parseStringField(ok, "s"));
        assertEquals("", new ApiResult().parseStringField("{code:0}", "s"));
        assertEquals("6", cid(new ApiResult().parseObjectField(ok, "cat", CategoryBean.class)));
        assertEquals(asList("3"), cids(new ApiResult().parseListField(ok, "cats", CategoryBean.class)));
        r = new ApiResult();
        // parseNestedBean stores data's field under the given key into data, either as a bean or
        // as a plain string.
        r.parseNestedBean(ok, "cat", CategoryBean.class);
        assertEquals("6", cid(r.data));
        r.parseNestedBean(ok, "s", String.class);
        assertEquals("t", r.data);
        r = new ApiResult();
        // parseData parses data itself into the bean class and also takes the message from msg.
        r.parseData(ok, CategoryBean.class);
        assertEquals("9", cid(r.data));
        assertEquals("m", r.message);
        r = new ApiResult();
        r.parseData("{code:1,data:'v'}", String.class);
        assertEquals("v", r.data);
        r = new ApiResult();
        r.parseList("{code:1,data:[{cid:'2'}]}", CategoryBean.class);
        assertEquals(asList("2"), cids(r.list));
    }
}
