/*
 * Runs a timed help demo inside a dialog. buildLayout places the background, flames, title, close
 * button and text label, creates the grid group, then calls buildDemo. buildDemo lays the layout
 * array out as offset rows of 55.7-unit balls, builds the shooter platform and a dotted aim path,
 * and sends a ball of matchType into the cell at row 1, column 1. When it lands, the tile type
 * there picks the outcome: basic kinds make every matchType ball vanish with buildDisappearEffect,
 * and holes, monsters and lockers play their own reactions. The dialog dismisses itself 4.5 s
 * after layout.
 */
package actors;

import java.util.ArrayList;

import app.dialog.BaseDialog;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.grid.Cell;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.MirroredImage;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import app.sound.Localization;
import game.effects.FrameAnimationActor;
import game.actions.Sparkle;

public class HelpDemoDialog extends BaseDialog {

    /**
     * Set in buildPlatform; the ball, the aim dots and the platform's floor and back are inserted
     * before it so they draw beneath it.
     */
    private StoneShooterActor platform;
    /**
     * Holds every grid ball whose type equals matchType, plus the shot ball; all of them are
     * removed together when the target is a basic kind.
     */
    private ArrayList<ObstacleActor> matchingItems;
    MirroredImage buyBackground;
    Cell.TileType matchType = Cell.TileType.Type2;
    Group grid;
    /**
     * Ball built from layout[1][1]; it stays null when that entry is sqEmpty, and the hole and
     * monster branches read it.
     */
    ObstacleActor targetSlot;
    int selectedRow, selectedCol;

    /**
     * Only assigned when hasWinSlot is set and layout[0][0] is not sqEmpty; otherwise it stays
     * null and no win glow is shown.
     */
    private ObstacleActor winSlot;
    Cell.TileType[][] layout;
    String buttonText;
    boolean hasWinSlot;
    /**
     * Font scale applied to the wrapped help text label.
     */
    private float labelSize;

    /**
     * Rows of layout may differ in length, and sqEmpty entries create no ball. buildDemo reads
     * layout[1][1] and writes layout[1][2], so the caller's array is changed, and row 1 needs at
     * least three entries.
     */
    public HelpDemoDialog(Cell.TileType[][] layout,String buttonText,boolean hasWinSlot, float labelSize){
        super();
        this.layout=layout;
        this.buttonText=buttonText;
        this.hasWinSlot=hasWinSlot;
        this.labelSize=labelSize;
    }
    /**
     * One-shot effect for a removed item of itemType. The main effect atlas must hold itemName
     * plus "_dis", "_distron" and "_disstar". The group calls remove() on itself when the disappear
     * animation reports done.
     */
    private Actor buildDisappearEffect(Cell.TileType itemType, float x, float y) {
        final String itemName = Cell.describeKind(itemType);
        Group originGroup = new Group();

        FrameAnimationActor disappearEffect = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions(itemName + "_dis"), 0.085f, Align.center);
        originGroup.setSize(disappearEffect.getWidth(), disappearEffect.getHeight());
        // After 0.5 s the whole effect drops to 60% alpha over 0.1 s, while its children keep
        // animating.
        originGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(0.6f, 0.1f)));

        Actor distronEffect = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion(itemName + "_distron"));
        distronEffect.setPosition((originGroup.getWidth() - distronEffect.getWidth()) / 2, (originGroup.getHeight() - distronEffect.getHeight()) / 2);
        originGroup.addActor(distronEffect);
        // The centred distron image grows to 1.5x over 0.5 s; from 0.35 s it fades to 0.4 alpha
        // over 0.15 s, ending with the growth.
        distronEffect.addAction(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.5f), Actions.sequence(Actions.delay(0.35f), Actions.alpha(0.4f, 0.15f))));

        originGroup.addActor(disappearEffect);

        // Offsets the group by (55.7 - its getWidth() value) / 2 on x and uses the matching getHeight() value on
        // y; e.g. a value of 80 gives an offset of -12.15.
        originGroup.setPosition(x + (55.7f - originGroup.getWidth()) / 2, y + (55.7f - originGroup.getHeight()) / 2);

        final int COUNT = 5;
        final int minOffset = 50;
        final int maxOffset = 60;
        // Five stars start within 6 units of the group's centre and fly 50 to 60 units on each
        // axis with a random sign, e.g. (-55, 52), over 0.4 s, then fade out in 0.1 s.
        for (int i = 0; i < COUNT; i++) {
            TextureImage star = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion(itemName + "_disstar"));
            star.setPosition(originGroup.getWidth() / 2 + MathUtils.random(-6, 6), originGroup.getHeight() / 2 + MathUtils.random(-6, 6));
            float scale = MathUtils.random(0.6F, 1f);

            star.setOrigin(Align.center);
            star.setScale(scale, scale);
            float moveTargetX = MathUtils.random(minOffset, maxOffset);
            if (MathUtils.randomBoolean())
                moveTargetX = -moveTargetX;
            float moveTargetY = MathUtils.random(minOffset, maxOffset);
            if (MathUtils.randomBoolean())
                moveTargetY = -moveTargetY;
            star.addAction(Actions.sequence(Actions.moveBy(moveTargetX, moveTargetY, 0.4f), Actions.alpha(0f, 0.1f)));
            originGroup.addActor(star);
        }

        // Removal follows the frame animation's end, not the star or distron actions, so any of
        // those still running are cut off with the group.
        disappearEffect.setFinishListener(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                originGroup.remove();
            }
        });
        return originGroup;
    }
    private void buildDemo(){
        matchingItems=new ArrayList<>(4);
        // Centres the grid horizontally on the background, 150 units up.
        grid.setPosition(buyBackground.getX()+(buyBackground.getWidth()-grid.getWidth())/2,150);

        for(int i = 0; i< layout.length; i++) {
            for(int j = 0; j< layout[i].length; j++) {
                // Odd rows are shifted by half a cell to form a staggered grid; e.g. i = 1, j = 2
                // gives x = 111.4 + 27.85 = 139.25, y = 400 - 47.902 = 352.098.
                float xPos=j * 55.7f + ((i )%2 * 55.7f)/2;
                float yPos=400f -i * 47.902f;
                // Every entry must be non-null, since equals is called on it.
                if(!layout[i][j].equals(Cell.TileType.sqEmpty)){
                    ObstacleActor ball=new ObstacleActor(new Cell(layout[i][j]));
                    ball.setPosition(xPos,yPos);
                    grid.addActor(ball);
                    if(layout[i][j].equals(matchType))
                        matchingItems.add(ball);
                    if(hasWinSlot&&i==0&&j==0)
                        winSlot=ball;
                    if(i==1&&j==1)
                        targetSlot=ball;
                }
            }
        }

        // The shot ball starts on the platform below the grid
        float xPos=2 * 55.7f + (0 * 55.7f)/2;
        // Row 6 is an even row, so there is no half-cell shift: x = 111.4, y = 400 - 287.412 =
        // 112.588.
        float yPos=400f -6 * 47.902f;
        buildPlatform(xPos,yPos);
        // Same type as matchType, so it vanishes along with the matching grid balls.
        final ObstacleActor ball=new ObstacleActor(new Cell(matchType));
        ball.setPosition(xPos,yPos);
        // addActorBefore is keyed on platform, so buildPlatform must run before this line.
        grid.addActorBefore(platform,ball);

        matchingItems.add(ball);
        // The -8 degrees matches the value passed to platform.setAimAngle; buildPath needs
        // radians.
        float angle=-8;
        angle=(float)Math.toRadians(angle);

        buildPath(xPos,yPos,angle, Cell.TileType.Type2);

        selectedRow=1;
        selectedCol=1;
        // The grid loop has already run, so this write does not change the ball already placed for
        // that cell.
        layout[1][2]= Cell.TileType.Type2;
        // The type at the target cell chooses which landing branch runs below.
        final Cell.TileType selectedType= layout[selectedRow][selectedCol];
        // Waits 1.5 s, then moves 0.5 s to row 1, column 1 at (139.25, 352.098), the cell of
        // targetSlot; the landing reaction runs at 2.0 s.
        ball.addAction(Actions.sequence(Actions.delay(1.5f),Actions.moveTo(2*55.7f+((1 )%2 * 55.7f)/2,400-1*47.902f,0.5f),Actions.run(new Runnable() {
            @Override
            public void run() {
                if(Cell.isBasicKind(selectedType)){
                    // Each entry gets a disappear effect at its own getX()/getY() before remove() is called on
                    // it.
                    int i=matchingItems.size()-1;
                    while(i>=0){
                        float removeX=matchingItems.get(i).getX();
                        float removeY=matchingItems.get(i).getY();
                        Actor effect=buildDisappearEffect(matchType,removeX,removeY);
                        grid.addActor(effect);
                        matchingItems.get(i).remove();
                        i--;
                    }
                    if(hasWinSlot&&winSlot!=null){
                        // The win ball is brought to the front of the grid and grows 1.8x around
                        // its centre.
                        winSlot.setOrigin(Align.center);
                        winSlot.toFront();
                        winSlot.addAction(Actions.scaleTo(1.8f,1.8f,0.3f));
                        Actor winGlow = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
                        winGlow.setOrigin(Align.center);
                        // Centres the glow in the 55.7 cell; the glow then turns a full circle
                        // every 1.8 s, with no end.
                        winGlow.setPosition((55.7F - winGlow.getWidth()) / 2 , (55.7f - winGlow.getHeight()) / 2);
                        winGlow.setScale(0.6f);
                        winGlow.addAction(Actions.forever(Actions.rotateBy(360,1.8f)));

                        // Index 0 draws the glow beneath the ball's other children.
                        winSlot.addActorAt(0,winGlow);
                    }
                }else{
                    // For a small hole the ball shrinks to 0.2x over 0.6 s while sparkles burst at
                    // the hole's centre (27.85 is half a cell), then fades out. targetSlot must
                    // exist and hold a SmallHoleActor, or the cast fails.
                    if(selectedType.equals(Cell.TileType.SmallHole)){
                        ObstacleActor target=targetSlot;
                        ball.setOrigin(Align.center);
                        ball.addAction(Actions.sequence(Actions.parallel(Sparkle.burst(target.getX()+27.85f, target.getY()+27.85f, 55.7f, 1, false, 0.6f),Actions.scaleTo(0.2f,0.2f,0.6f)),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ball.fadeOut();
                            }
                        }) ));

                        ((SmallHoleActor)target.getMainActor()).onEat(new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                ((SmallHoleActor)target.getMainActor()).onIdle();
                            }
                        });
                    }else if(selectedType. equals(Cell.TileType.locker2)){
                        ball.addAction(Actions.sequence(Actions.delay(0.2f),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ball.becomeLavaRock();
                            }
                        }) ));

                    }else if(selectedType.equals(Cell.TileType.Hole)){
                        ObstacleActor target=targetSlot;
                        ball.setOrigin(Align.center);
                        ball.addAction(Actions.sequence(Actions.parallel(Sparkle.burst(target.getX()+27.85f, target.getY()+27.85f, 55.7f, 1, false, 0.6f),Actions.scaleTo(0.2f,0.2f,0.6f)),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ball.fadeOut();
                            }
                        }) ));

                        ((AbsorbItemActor)target.getMainActor()).playAbsorb();
                    }else if(selectedType.equals(Cell.TileType.monster1)){
                        ObstacleActor target=targetSlot;
                        ball.setOrigin(Align.center);
                        ball.addAction(Actions.sequence(Actions.parallel(Sparkle.burst(target.getX()+27.85f, target.getY()+27.85f, 55.7f, 1, false, 0.6f),Actions.scaleTo(0.2f,0.2f,0.6f)),Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ball.fadeOut();
                            }
                        }) ));

                        ((MonsterActor)target.getMainActor()).becomeAngry();
                    }
                }


            }
        })));
    }
    /**
     * Draws seven dots of pointType's point texture. They start 27 units from this dialog's own
     * getX()/getY() along the angle and step 30 each; at -8 degrees a step is about x 4.18, y 29.71.
     */
    private void buildPath(float xPos,float yPos,float angle,Cell.TileType pointType){

        // Each step runs 30 units along the aim direction; at angle 0 that is straight up (0, 30).
        float velocityX=-30*(float)Math.sin(angle);
        float velocityY=30*(float)Math.cos(angle);

        int steps=7;
        Group pointGroup=new Group();
        pointGroup.setPosition(xPos+55.7f/2,yPos+55.7f/2);

        float startX=getX()-(float)Math.sin(angle)*27;
        float startY=getY()+(float)Math.cos(angle)*27;

        for(int i=0;i<steps;i++) {
            startX+=velocityX;
            startY+=velocityY;
            Actor point = new TextureImage(
                    AtlasCache.getPlayAtlas().findRegion("point_" + Cell.describeKind(pointType)), 14, 14);
            // Subtracting 7 centres each 14x14 dot on its computed point.
            point.setPosition(startX-7, startY-7);
            pointGroup.addActor(point);

        }
        // Inserted before the platform so the dots draw beneath it.
        grid.addActorBefore(platform,pointGroup);
    }

    /**
     * The floor and back pieces are placed from the platform's getX()/getY(), so the platform must be
     * added first.
     */
    private void buildPlatform(float xPos,float yPos){
        platform=new StoneShooterActor(0);
        // Platform sits 50 units left of and 35 below the ball's cell origin.
        platform.setPosition(xPos-50,yPos-35);
        platform.setAimAngle(-8);
        grid.addActor(platform);

        Actor platformFloor=new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_floor1"));
        platformFloor.setPosition(platform.getX(),platform.getY());
        // The floor is inserted before the platform and so draws beneath it.
        grid.addActorBefore(platform,platformFloor);

        TextureImage stoneBack=new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_back"));
        // The back piece is offset (43.5, 32) from the platform and also drawn beneath it.
        stoneBack.setPosition(platform.getX()+21+22.5f,platform.getY()+12+20);
        grid.addActorBefore(platform,stoneBack);

    }
    /**
     * Builds background, flames, title, close button and label, then the grid demo. grid is
     * created here and buyBackground is positioned here, and buildDemo needs both.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();
        float backgroundY=50;
        buyBackground=new MirroredImage(AtlasCache.getDialogAtlas().findRegion("buy_bg"));

        // Centres the background in a 640-unit width, 50 units up.
        buyBackground.setPosition((640f -buyBackground.getWidth())/2,backgroundY);
        stage.addActor(buyBackground);

        AnimatedImage flame = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        float flameStartX = buyBackground.getX()+ 90;
        float flameStartY = buyBackground.getY() + 50;
        flame.setPosition(flameStartX, flameStartY);
        stage.addActor(flame);
        flame.restart();

        AnimatedImage flame2 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        float flameEndX = buyBackground.getX() + buyBackground.getWidth() - 140;
        float flameEndY = buyBackground.getY()+50;
        flame2.setPosition(flameEndX, flameEndY);
        stage.addActor(flame2);
        flame2.restart();

        grid=new Group();
        // The width is 4.5 cells of 55.7, which buildDemo uses to centre the grid.
        grid.setWidth(250.65001f);

        stage.addActor(grid);

        float titleY=buyBackground.getY()+buyBackground.getHeight()-145;

        NumberLabel title=new NumberLabel(Localization.getInstance().getText("dlg_title_help"),"fntTitleShop");
        title.setWidth(250.00f);
        title.setFontScale(Localization.getInstance().getFontScale("buy_booster_title"));

        title.setPosition((640f -title.getWidth())/2,titleY);
        title.setAlignment(Align.center);
        stage.addActor(title);


        PressableImage btnClose = UiBuilder.createButton(AtlasCache.getDialogAtlas().findRegion("long_button_rate"),
                Localization.getInstance().getText("close"),
                Localization.getInstance().getFontScale("wood_button"));
        // Centred on the background, then moved 15 units left, 75 units above its bottom.
        btnClose.setPosition(buyBackground.getX()+(buyBackground.getWidth()-btnClose.getWidth())/2-15,buyBackground.getY()+75);
        stage.addActor(btnClose);
        btnClose.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Plays the dialog's transition first and dismisses only when it runs its action.
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        NumberLabel label=new NumberLabel(buttonText,"button");
        // 125-unit margins on both sides: the label starts 125 in and is 250 narrower than the
        // background.
        label.setPosition(buyBackground.getX()+125,buyBackground.getY()+640);
        label.setWidth(buyBackground.getWidth()-250);
        label.setWrap(true);
        label.setFontScale(labelSize);
        stage.addActor(label);

        // Must follow grid creation and buyBackground placement above.
        buildDemo();

        // Close the dialog automatically after the demo
        addAction(Actions.sequence(Actions.delay(4.5F),Actions.run(new Runnable() {
            @Override
            public void run() {
               dismiss();
            }
        })));
    }
}
