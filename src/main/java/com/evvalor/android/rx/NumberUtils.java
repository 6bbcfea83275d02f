/*
 * sum adds each Number argument as a float and skips the rest, average divides by all arguments,
 * and toPercent truncates.
 */
package com.evvalor.android.rx;

public class NumberUtils {

  public static Float sum(Object... numbers) {
    float result = 0;
    for (Object o : numbers) {
      if (o instanceof Number)
        result += ((Number) o).floatValue();
    }

    return result;
  }

  public static Float average(Object... objects) {
    Float sum = sum(objects);
    return (sum / objects.length);
  }

  public static int toPercent(Float value) {
    return (int) (value * 100);
  }
}
