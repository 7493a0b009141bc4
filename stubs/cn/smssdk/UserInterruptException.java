/* Stand-in for SMSSDK's exception for a request the user broke off. */
package cn.smssdk;

public class UserInterruptException extends Throwable {
}
