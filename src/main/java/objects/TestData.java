/*
 * Immutable Serializable pair of course code and module code, built by MainActivity from the test
 * content file.
 */
package objects;

import java.io.Serializable;

public class TestData implements Serializable {

    private final String courseCode, moduleCode;

    public TestData(String courseCode, String moduleCode) {
        this.courseCode = courseCode;
        this.moduleCode = moduleCode;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getModuleCode() {
        return moduleCode;
    }
}
