/*
 * Keeps the newest strings up to capacity, evicting the oldest on push once full; joinReversed
 * lists them newest first, comma-separated.
 */
package info.calvalio.wkanswerlibrary.uitls;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 历史记录
 */
public class BoundedHistory {


    /**
     * 默认长度
     */
    int capacity = 10;

    /**
     * 按加入顺序保存的记录
     */
    LinkedList<String> items = new LinkedList<String>();

    /**
     * 逆序输出时使用的临时列表
     */
    LinkedList<String> reversedItems = new LinkedList<String>();


    public BoundedHistory(int queueMaxLenght) {

        this.capacity = queueMaxLenght;
    }


    /**
     * 逆序后以逗号拼接为字符串
     */
    public String joinReversed() {

        // Copies items into the scratch list and reverses that copy, so items keeps insertion
        // order; after pushes a, b, c the result is "c,b,a".
        reversedItems.clear();
        reversedItems.addAll(items);
        Collections.reverse(reversedItems);

        StringBuffer sb = new StringBuffer();

        Iterator it = reversedItems.iterator();
        while (it.hasNext()) {
            sb.append((String) it.next() + ",");
        }

        if (sb.length() > 0) {

            // Cuts the trailing comma; with no items the buffer stays empty and the method returns
            // an empty string instead.
            return sb.toString().substring(0, sb.length() - 1);

        }

        return "";
    }

    public void push(String item) {

        if (capacity == items.size()) {

            items.removeFirst();
        }
        items.add(item);
    }


}
