/*
 * Formats one analytics line. A builder collects the per-event fields, build wraps it, and
 * toString writes 23 fields separated by " | " and ending in a newline. The current time fills the
 * first slot, fixed values fill three others (a constant 1, "android" and "reader"), and any null
 * or empty field prints as "-". EventLogger creates a builder per event and calls toString right
 * away.
 */
package app.analytics;

import android.text.TextUtils;

public class LogRecord
{
    /**
     * Holds the builder itself, so setter calls made after build still change this record's
     * output.
     */
    LogRecordBuilder fields;

    public LogRecord(final LogRecordBuilder fields)
    {
        this.fields = fields;
    }

    public String formatValue(String v)
    {
        return formatField(v, true);
    }

    /**
     * Only the final field is written without the separator, so a line never ends in " | ".
     */
    public String formatField(String v, boolean addSeparator)
    {
        String value = isEmptyValue(v) ? "-" : v;
        if (addSeparator)
        {
            value = value + " | ";
        }
        return value;
    }

    public boolean isEmptyValue(String v)
    {
        return TextUtils.isEmpty(v);
    }

    /**
     * Example: type "info", category "app", action "launch" and an empty source produce "... | 1 |
     * info | app | launch | - | ...". A record without a builder renders as an empty string with
     * no newline.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (fields == null)
        {
            return "";
        }
        // After label the order is extra1, "android", extra2, extra3, "reader", extra4 to extra8,
        // then extra9.
        return sb
            .append(formatValue(CommonUtils.currentTimestamp()))
            .append(formatValue(String.valueOf(1)))
            .append(formatValue(fields.type))
            .append(formatValue(fields.category))
            .append(formatValue(fields.action))
            .append(formatValue(fields.source))
            .append(formatValue(fields.page))
            .append(formatValue(fields.target))
            .append(formatValue(fields.sessionId))
            .append(formatValue(fields.count))
            .append(formatValue(fields.sequence))
            .append(formatValue(fields.label))
            .append(formatValue(fields.extra1))
            .append(formatValue("android"))
            .append(formatValue(fields.extra2))
            .append(formatValue(fields.extra3))
            .append(formatValue("reader"))
            .append(formatValue(fields.extra4))
            .append(formatValue(fields.extra5))
            .append(formatValue(fields.extra6))
            .append(formatValue(fields.extra7))
            .append(formatValue(fields.extra8))
            .append(formatField(fields.extra9, false)).toString() + "\n";
    }


    /**
     * Plain mutable builder: every setter returns this for chaining, nothing is validated, and
     * unset fields stay null and print as "-".
     */
    public static class LogRecordBuilder
    {
        private String type;
        private String source;
        private String category;
        private String action;
        private String page;
        private String sessionId;
        private String label;
        private String target;
        private String sequence;
        private String extra1;
        private String extra2;
        private String extra3;
        private String extra4;
        private String extra5;
        private String extra6;
        private String extra7;
        private String extra8;
        private String extra9;

        /**
         * Session sequence number, already converted to text by the caller.
         */
        private String count;

        /**
         * 日志级别
         */
        public LogRecordBuilder setType(String v)
        {
            this.type = v;
            return this;
        }

        /**
         * 事件来源
         */
        public LogRecordBuilder setSource(String v)
        {
            this.source = v;
            return this;
        }

        /**
         * 事件发生地
         */
        public LogRecordBuilder setCategory(String v)
        {
            this.category = v;
            return this;
        }

        /**
         * 事件描述
         */
        public LogRecordBuilder setLabel(String v)
        {
            this.label = v;
            return this;
        }

        /**
         * 事件的具体对象
         */
        public LogRecordBuilder setTarget(String v)
        {
            this.target = v;
            return this;
        }

        /**
         * 当前页面
         */
        public LogRecordBuilder setPage(String v)
        {
            this.page = v;
            return this;
        }


        /**
         * 分段id
         */
        public LogRecordBuilder setSessionId(String v)
        {
            this.sessionId = v;
            return this;
        }

        /**
         * 分段下的日志序列号
         */
        public LogRecordBuilder setCount(String count)
        {
            this.count = count;
            return this;
        }

        public LogRecordBuilder setExtra2(String v)
        {
            this.extra2 = v;
            return this;
        }

        public LogRecordBuilder setExtra3(String v)
        {
            this.extra3 = v;
            return this;
        }

        public LogRecordBuilder setSequence(String v)
        {
            this.sequence = v;
            return this;
        }

        public LogRecordBuilder setExtra8(String v)
        {
            this.extra8 = v;
            return this;
        }

        public LogRecordBuilder setExtra7(String v)
        {
            this.extra7 = v;
            return this;
        }

        public LogRecord build()
        {
            return new LogRecord(this);
        }

        public LogRecordBuilder setExtra5(String v)
        {
            this.extra5 = v;
            return this;
        }

        public LogRecordBuilder setExtra4(String v)
        {
            this.extra4 = v;
            return this;
        }

        public LogRecordBuilder setExtra6(String v)
        {
            this.extra6 = v;
            return this;
        }

        /**
         * In EventLogger, extra1 carries os, extra2 to extra8 carry AppInfo values, and extra9
         * carries the event or the device JSON.
         */
        public LogRecordBuilder setExtra1(String v)
        {
            this.extra1 = v;
            return this;
        }


        /**
         * extra9 is the last field and is written without a trailing separator.
         */
        public LogRecordBuilder setExtra9(String v)
        {
            this.extra9 = v;
            return this;
        }


        public LogRecordBuilder setAction(String v)
        {
            this.action = v;
            return this;
        }


    }
}
