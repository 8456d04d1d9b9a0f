package SelneNor;

/**
 * A piece of work a {@link TaskThread} runs in the background.
 */
interface Task {

    void execute() throws Exception;
}
