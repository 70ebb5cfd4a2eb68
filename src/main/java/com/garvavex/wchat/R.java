package com.garvavex.wchat;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int line=0x7f020001;
        public static final int multipin=0x7f020002;
        public static final int normal=0x7f020003;
        public static final int pickerbg=0x7f020004;
        public static final int pickercolor=0x7f020005;
        public static final int pin=0x7f020006;
        public static final int pressed=0x7f020007;
        public static final int wataniya_logo=0x7f020008;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int picker=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
