/*
 * Logging hooks for messages, errors and exceptions; every method body is empty.
 */
package com.meldaro.kids.journal.util;

public class Logger {

   public static void logError(String message, Throwable exception) {
   }

   public static void logMessage(String message) {
   }

   public static void logException(Throwable exception) {
   }

}
