package com.example.hikvision.utils;

import java.util.Random;

/**
 * The picture check code of ui/CheckView, made and checked on the device: random digits, their
 * baseline positions and noise lines.
 */
public class CheckGetUtil {

    private static final Random random = new Random();

    /**
     * n random digits, one per slot.
     */
    public String[] RandomNum(int n) {
        String[] code = new String[n];
        for (int i = 0; i < n; i++) {
            code[i] = String.valueOf(random.nextInt(10));
        }
        return code;
    }

    /**
     * A noise line inside a view of the given size: {startX, startY, stopX, stopY}, running from
     * the left half to the right half.
     */
    public static int[] getLine(int height, int width) {
        int half = Math.max(1, width / 2);
        int h = Math.max(1, height);
        int startX = random.nextInt(half);
        int stopX = half + random.nextInt(Math.max(1, width - half));
        return new int[]{startX, random.nextInt(h), stopX, random.nextInt(h)};
    }

    /**
     * A text baseline y in the lower half of a view of the given height.
     */
    public static int getPositon(int height) {
        return height / 2 + random.nextInt(Math.max(1, height / 3));
    }

    /**
     * Whether the input equals the code's digits in order.
     */
    public static boolean checkNum(String input, String[] code) {
        if (input == null || code == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : code) {
            sb.append(c);
        }
        return sb.length() > 0 && sb.toString().equals(input);
    }
}
