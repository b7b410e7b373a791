/*
 * Defines the command vocabulary of a JSON message protocol and builds its messages. Each nested
 * class pairs a TYPE string with a CMD enum whose constants hold an int code, exposed through
 * getAction or getID, and a Chinese description from getMsg. Callers put a code into a data object
 * with getEMCMD or getHardware, then wrap it with getString, which adds the type and optionally a
 * msg and returns the JSON text.
 */
package library.EMChat;

import org.json.JSONException;
import org.json.JSONObject;

public class KBCMD {
    /**
     * 消息中的KEY
     */
    public enum KEY {
        /**
         * Each constant's toString returns the lowercase JSON key used in messages, so the
         * builders below call toString() rather than name(), which would give the uppercase
         * constant name.
         */
        TYPE("type"), DATA("data"), ID("id"), VALUE("value"), MSG("msg");
        private final String state;

        private KEY(String str) {
            state = str;
        }

        public String toString() {
            return state;
        }
    }

    /**
     * 录制
     */
    public static class RECORD {
        /**
         * TYPE is what callers pass to getString as the type field; the same code means different
         * commands in different groups, e.g. 0 is BEGIN here but SET in ZOOM.
         */
        public static final String TYPE = "record";

        /**
         * The int given to each constant is the code sent in messages; getMsg switches on that
         * code rather than on the constant, so a constant whose code has no case would get null.
         */
        public enum CMD {
            BEGIN(0), END(1);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "录制：开始录制本地视频";
                case 1:
                    return "录制：结束录制本地视频";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 硬件控制部分
     */
    public static class HARDWARE {
        public static final String TYPE = "hardware";

        /**
         * Codes are neither contiguous nor in declaration order: the head uses 5 to 8 and 14, the
         * hands 9 to 12, 15 and 16, and the body 17 to 21, so ordinal() does not match the code
         * (HEAD_LEFT has ordinal 0 but code 7).
         */
        public enum CMD {
            // 头部
            HEAD_LEFT(7), HEAD_RIGHT(8), HEAD_CENTER(14), HEAD_UP(5), HEAD_DOWN(6),
            // 身体
            BODY_LEFT(20), BODY_RIGHT(21), BODY_CENTER(17), BODY_UP(18), BODY_DOWN(19),
            // 手
            HAND_LEFT_UP(9), HAND_LEFT_DOWN(10), HAND_LEFT_CENTER(15), HAND_RIGHT_UP(11), HAND_RIGHT_DOWN(12), HAND_RIGHT_CENTER(16);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            /**
             * Every one of the sixteen constants has a case below, so null is returned only if a
             * constant is added without one.
             */
            public String getMsg() {
                switch (state) {
                // 头部
                case 7:
                    return "头部：向左";
                case 8:
                    return "头部：向右";
                case 14:
                    return "头部：摇头";
                case 5:
                    return "头部：向上";
                case 6:
                    return "头部：向下";
                // 身体
                case 20:
                    return "身体：左转";
                case 21:
                    return "身体：右转";
                case 17:
                    return "身体：暂停";
                case 18:
                    return "身体：向前";
                case 19:
                    return "身体：后退";
                // 左手
                case 9:
                    return "左手：向上";
                case 10:
                    return "左手：向下";
                case 15:
                    return "左手：摆手";
                // 右手
                case 11:
                    return "右手：向上";
                case 12:
                    return "右手：向下";
                case 16:
                    return "右手：摆手";
                }
                return null;
            }

            /**
             * Returns the code that goes in the id field of a hardware data object, e.g. HEAD_LEFT
             * gives 7.
             */
            public int getID() {
                return state;
            }
        }
    }

    /**
     * 摄像头
     */
    public static class ZOOM {
        public static final String TYPE = "zoom";

        public enum CMD {
            SET(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "摄像头：设置监控焦距";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 语音
     */
    public static class VOICE {
        public static final String TYPE = "voice";

        public enum CMD {
            OPEN(0), CLOSE(1);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "声音：打开声音";
                case 1:
                    return "声音：关闭声音";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 照片
     */
    public static class PICTURE {
        public static final String TYPE = "picture";

        public enum CMD {
            TAKE(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "照片：照相";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 蓝牙
     */
    public static class BLUETOOTH {
        public static final String TYPE = "bluetooth";

        public enum CMD {
            /**
             * Codes here run the other way from RECORD: BEGIN is 1 and END is 0, so
             * BEGIN.getAction() returns 1 and BEGIN.getMsg() gives the start-control text.
             */
            BEGIN(1), END(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "蓝牙：结束蓝牙控制";
                case 1:
                    return "蓝牙：开始蓝牙控制";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 心跳：发送或者接收到的消息
     */
    public static class HEARTBEAT {
        public static final String TYPE = "heartbeat";

        /**
         * Like MONITOR and VIDEOCHAT below, this group has a single constant with code 0, so only
         * the type string tells these messages apart.
         */
        public enum CMD {
            SEND(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "心跳：发送心跳包";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 监控：发送或者接收到的消息
     */
    public static class MONITOR {
        public static final String TYPE = "monitor";

        public enum CMD {
            BEGIN(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "录制：请求录制";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 视频聊天：发送或者接收到的消息
     */
    public static class VIDEOCHAT {
        public static final String TYPE = "videochat";

        public enum CMD {
            BEGIN(0);

            private final int state;

            private CMD(int ac) {
                state = ac;
            }

            public String getMsg() {
                switch (state) {
                case 0:
                    return "视频聊天：请求视频聊天";
                }
                return null;
            }

            public int getAction() {
                return state;
            }
        }
    }

    /**
     * 返回：给服务器返回消息
     */
    public static String getString(String type, JSONObject data, String msg) {
        // Builds an object with type, data and msg and returns its JSON text. Android's
        // JSONObject.put removes the key when the value is null, so any null argument is simply
        // absent from the output; a JSONException is only printed, and whatever was put before it
        // is still returned.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY.TYPE.toString(), type);
            // data is nested as an object, not as a string, e.g. getString(HARDWARE.TYPE,
            // getHardware(7, 1)) gives type "hardware" with data {"id":7,"value":1}.
            jsonObj.put(KEY.DATA.toString(), data);
            jsonObj.put(KEY.MSG.toString(), msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 指令：DATA
     */
    public static String getString(String type, JSONObject data) {
        // Same as the three-argument form, without the msg field.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY.TYPE.toString(), type);
            jsonObj.put(KEY.DATA.toString(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * EMCMD中的key
     */
    public static JSONObject getEMCMD(String content) {
        // Uses the literal key "key", which is not one of the KEY constants, so it sits outside
        // the type/data/msg/id/value vocabulary.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("key", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * EMCMD中的data
     */
    public static JSONObject getEMCMD(int id) {
        // Produces only an id, e.g. getEMCMD(3) gives {"id":3}; overload resolution picks this
        // form for an int and the key form for a String.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY.ID.toString(), id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 硬件控制中的data
     */
    public static JSONObject getHardware(int id, int value) {
        // id is expected to be a HARDWARE.CMD code from getID, with value stored beside it;
        // neither is range-checked here.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY.ID.toString(), id);
            jsonObj.put(KEY.VALUE.toString(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
