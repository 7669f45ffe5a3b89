package com.dorrezo.reader.api.response;

/**
 * The choices of the chapter feedback and report screens (AppConfResponse sends both lists).
 */
public class FeedbackAndReportResponse {

    public static class FeedBackItemResponse {
        private int id;
        private String text;

        public FeedBackItemResponse(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * inputBox 1: the report needs a text from the user.
     */
    public static class ReprotItemResponse {
        private int id;
        private String text;
        private int inputBox;

        public ReprotItemResponse(int id, String text, int inputBox) {
            this.id = id;
            this.text = text;
            this.inputBox = inputBox;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public int getInputBox() {
            return inputBox;
        }
    }
}
