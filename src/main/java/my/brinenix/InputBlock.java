package my.brinenix;

/**
 * The type of MainActivity's field ip; nothing uses its members.
 */
public class InputBlock {
}
