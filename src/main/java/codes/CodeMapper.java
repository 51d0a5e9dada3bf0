/*
 * Maps the codes -1 and 0 to 10 and 11; every other code is returned unchanged.
 */
package codes;

public abstract class CodeMapper {

    public static final int mapCode(int code) {
        switch(code) {
            case -1:
                return 10;
            case 0:
                return 11;
            default:
                return code;
        }
    }
}
