package com.renvizo.preview.bean;

/**
 * Ratio upper/under. An under of 0 or less is stored as 1, so multiply never divides by zero.
 */
public class Fraction {
  public final int mUpper;
  public final int mUnder;

  public Fraction(int under, int upper) {
    mUpper = upper;
    mUnder = under <= 0 ? 1 : under;
  }

  // rounds the scaled value to an even number
  public int multiply(int multiple) {
    // Integer division first, then round up to even: with upper 3, under 2 and multiple 5, 15/2 is
    // 7, giving 8.
    return (multiple * mUpper / mUnder + 1) / 2 * 2;
  }
}
