package unnamed;

final class StageLoader extends Thread {
    private final GameScene scene;

    public StageLoader(GameScene scene) {
        this.scene = scene;
        // Clears the shared buffer to black before the thread starts, so nothing stale shows
        // during loading.
        GameScene.getBufferGraphics(scene).setColor(0);
        GameScene.getBufferGraphics(scene).fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
    }

    @Override
    public final void run() {
        // Phase 1 loads the tutorial and phase 0 a stage. Any other phase does nothing.
        if (GameScene.getPhase(this.scene) == 1) {
            GameScene.loadTutorial(this.scene);
            return;
        }
        if (GameScene.getPhase(this.scene) == 0) {
            GameScene.loadStage(this.scene);
        }
    }
}
