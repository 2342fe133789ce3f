package bd.cisolutions.attendance;

public final class R {

    public static final class drawable {
        public static int ic_brand = 0x7f050015;

        private drawable() {}
    }

    private R() {}
}
