package detect;

import com.softsugar.stmobile.model.STHumanAction;

/** The faces and bodies detected in a frame. */
public class HumanActionHolder {
    public STHumanAction action;
}
