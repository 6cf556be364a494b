/*
 * Groups a first back or lay bet with an optional green bet and an optional red or scratch bet,
 * held in slots 0, 1 and 2 of bet, and drives them from order updates. Live updates arrive through
 * setOrderStatus; test mode simulates fills through setTestOrderStatus using the last traded
 * price. In both, matching of the first bet creates the green and red bets once, for DEFAULT and
 * LADDER bot types only. Matching of the green bet cancels the red one. The profit getters and id
 * lists read whichever slots hold bets.
 */
package com.velrolix.FGBOT;

import com.calrilia.betting.GreenUp;
import com.calrilia.betting.JSONBet;
import com.calrilia.jsonshared.Utils;

import java.util.LinkedList;

import org.json.simple.JSONObject;

/* 
   A Transaction contains three possible Bets: the initial back or lay Bet, the optional
   GreenUp Bet and the optional red/Scratch Bet
 */
public class Transaction {

    private int transactionId = -1;
    /**
     * Slot 0 is the first bet, slot 1 the green bet, and slot 2 the red or scratch bet. Empty
     * slots are null.
     */
    private JSONBet bet[] = new JSONBet[3];
    private GreenUp greenUp;
    private Utils.BetTypeEnum firstBetType;
    private Utils.BotTypeEnum botType;
    private String currencyString;
    private double minSize, maxLiability, ifWins, ifLoses;
    private boolean inPlayMarket, testMode;

    private boolean firstBetMatched = false;

    private boolean greenEnabled = false;
    private boolean virtualGreen = true;
    private int greenTicks = -1;
    private String greenTickMode;
    private boolean greenEqualise;
    private int greenPercent;

    private boolean redEnabled = false;
    private int redTicks = -1;
    private String redTickMode;
    private boolean redEqualise;
    private int redPercent;

    /**
     * A null greenMode or redMode disables that follow-up bet, and EQUALISE turns on equalising
     * for it.
     */
    public Transaction(int id, JSONBet bet, Utils.GreenModeEnum greenMode, Utils.GreenModeEnum redMode, int greenTicks, int redTicks,
            boolean inPlayMarket, String currencyString, double minSize, boolean scratching, double maxLiability, boolean testMode,
            boolean virtualGreen) {

        this.transactionId = id;

        this.testMode = testMode;
        this.bet[0] = bet;
        this.bet[0].setTransactionId(transactionId);

        // The first bet is marked committed and submitted at once, so setTestOrderStatus treats it
        // through its matching branch.
        this.bet[0].setCommitted();
        this.bet[0].setSubmitted();

        this.inPlayMarket = inPlayMarket;
        this.currencyString = currencyString;
        this.minSize = minSize;
        this.maxLiability = maxLiability;

        this.botType = bet.getBotType();

        this.firstBetType = bet.getBetType();

        if (firstBetType == Utils.BetTypeEnum.BACK) {
            // GreenUp is told whether the first bet is a lay: true for lay, false for back.
            greenUp = new GreenUp(false, this.currencyString, this.minSize, scratching, this.maxLiability, this.testMode);
        } else {
            greenUp = new GreenUp(true, this.currencyString, this.minSize, scratching, this.maxLiability, this.testMode);
        }

        this.greenTicks = greenTicks;
        this.redTicks = redTicks;
        this.greenEnabled = greenMode != null;
        this.greenEqualise = greenMode == Utils.GreenModeEnum.EQUALISE;
        this.redEnabled = redMode != null;
        this.redEqualise = redMode == Utils.GreenModeEnum.EQUALISE;

        this.virtualGreen = virtualGreen;

    }

    public void setTestOrderStatus(double ltp) {

        for (int i = 0; i < 3; i++) {

            JSONBet bd = bet[i];

            if (bd != null) {

                //set matched for appropriate bet
                if (bd.isSubmitted()) {
                    // A back bet at 4.0 fills once the last traded price is 4.0 or higher. A lay
                    // bet at 4.0 fills once it is 4.0 or lower.
                    if ((bd.getBetType() == Utils.BetTypeEnum.BACK && ltp >= bd.getPrice())
                            || bd.getBetType() == Utils.BetTypeEnum.LAY && ltp <= bd.getPrice()) {

                        bd.setTestOrderStatus(ltp);

                        if (i == 1) {//green
                            if (bet[2] != null) { //if red bet
                                bet[2].cancelBet();  //cancels if green matches
                            }
                        }
                    }

                    // In test mode any matched size on the first bet triggers the follow-up bets;
                    // the null checks in setGreenBet and setRedBet keep them from being built
                    // twice.
                    if (i == 0 && (bd.getSizeMatched() > 0) && (bd.getBotType() == Utils.BotTypeEnum.DEFAULT || bd.getBotType() == Utils.BotTypeEnum.LADDER)) { //first matched

                        //activate Green and Red
                        firstBetMatched = true;

                        setGreenBet();
                        setRedBet();
                    }

                } else if (i == 2) {

                    // A red bet not yet submitted fires when the price moves against the position.
                    // For example, a back red at 3.0 fires once the price is 3.0 or lower. It then
                    // cancels green and is marked submitted, so later calls test it for a fill.
                    if (bd.getBetType() == Utils.BetTypeEnum.BACK && ltp <= bd.getPrice()
                            || bd.getBetType() == Utils.BetTypeEnum.LAY && ltp >= bd.getPrice()) {

                        //cancel Green
                        if (bet[1] != null) {
                            bet[1].cancelBet();
                        }

                        bd.setActive();
                        bd.setSubmitted();
                    }
                }
            }
        }
    }

    public void setOrderStatus(int betIndex, JSONObject orderDetails) {
        this.bet[betIndex].setOrderStatus(orderDetails);

        // The first bet counts as filled when less than 1 unit remains. For example, 0.5 remaining
        // already triggers the green and red bets.
        if (betIndex == 0 && this.bet[0].getSizeRemaining() < 1) {

            if (this.bet[betIndex].getBotType() == Utils.BotTypeEnum.DEFAULT || this.bet[betIndex].getBotType() == Utils.BotTypeEnum.LADDER) {

                //activate Green and Red
                firstBetMatched = true;

                setGreenBet();
                setRedBet();
            }

        } else if (betIndex == 1 && this.bet[1].getSizeMatched() > 0) {
            if (this.bet[2] != null) { //if red bet
                this.bet[2].cancelBet();  //cancels if green matches
            }
        }
    }

    public void setOrderStatus(int betIndex, JSONObject orderDetails, boolean crossMatched) {

        // Same rules as the two-argument form, with crossMatched passed on to the bet.
        this.bet[betIndex].setOrderStatus(orderDetails, crossMatched);

        if (betIndex == 0 && this.bet[0].getSizeRemaining() < 1) {

            if (bet[betIndex].getBotType() == Utils.BotTypeEnum.DEFAULT || bet[betIndex].getBotType() == Utils.BotTypeEnum.LADDER) {

                //activate Green and Red
                firstBetMatched = true;

                setGreenBet();
                setRedBet();
            }

        } else if (betIndex == 1 && this.bet[1].getSizeMatched() > 0) {
            if (this.bet[2] != null) { //if red bet
                this.bet[2].cancelBet();  //cancels if green matches
            }
        }
    }

    /**
     * Built only once. If calcGreenBet returns null, the slot stays empty and a later trigger
     * tries again. With virtualGreen on, the bet's button is shown.
     */
    private void setGreenBet() {

        if (greenEnabled && bet[1] == null) {
            bet[1] = greenUp.calcGreenBet(bet[0], greenTicks, greenPercent, greenEqualise, greenPercent);

            if (bet[1] != null) {
                bet[1].setTransactionId(transactionId);

                if (virtualGreen) {
                    bet[1].showButton();
                }
            }
        }
    }

    private void setRedBet() {
        if (redEnabled && bet[2] == null) {
            bet[2] = greenUp.calcRedBet(bet[0], redTicks, redPercent, redEqualise, redPercent);

            if (bet[2] != null) {
                bet[2].setTransactionId(transactionId);
            }
        }
    }

    /**
     * Replaces whatever red bet is in slot 2. It is marked active and committed, so checkForRedBet
     * leaves it alone.
     */
    public void setScratchBet(JSONBet scratchBet) {
        this.bet[2] = scratchBet;
        this.bet[2].setActive();
        this.bet[2].setCommitted();
    }

    /**
     * Arms a pending red bet after the first bet has matched, once the price reaches its trigger.
     * Bets already active or committed are skipped.
     */
    public void checkForRedBet(double ltp) {

        if (redEnabled) {
            if (firstBetMatched && bet[2] != null) {
                if (!bet[2].isActive() && !bet[2].isCommitted()) {
                    if (bet[2].getBetType() == Utils.BetTypeEnum.BACK) {
                        if (ltp <= bet[2].getPrice()) {
                            bet[2].setActive();
                        }
                    } else {
                        if (ltp >= bet[2].getPrice()) {
                            bet[2].setActive();
                        }
                    }
                }
            }
        }
    }

    public double getIfWins() {
        // Recomputed on every call as the sum over bets with matched size; the field only caches
        // the latest result.
        ifWins = 0;

        for (JSONBet b : bet) {
            if (b != null && b.getSizeMatched() > 0) {
                ifWins += b.getIfWins();
            }
        }
        return ifWins;
    }

    public double getIfLoses() {
        ifLoses = 0;

        for (JSONBet b : bet) {
            if (b != null && b.getSizeMatched() > 0) {
                ifLoses += b.getIfLoses();
            }
        }

        return ifLoses;
    }

    public void setFirstBetMatched() {
    }

    public LinkedList<String> getMatchedBetIdList() {
        LinkedList<String> betIdList = new LinkedList();

        for (JSONBet b : bet) {
            if (b != null && b.getSizeMatched() > 0) {
                betIdList.add(b.getBetId());
            }
        }

        return betIdList;
    }

    public double getSizeMatched(int i) {
        // There is no null check, so an empty slot throws NullPointerException.
        return bet[i].getSizeMatched();
    }

    public double getAvgPriceMatched(int i) {
        return bet[i].getAvgPriceMatched();
    }

    /**
     * Collects every bet that still has unmatched size, whether it is partly matched or unmatched.
     */
    public LinkedList<String> getCancelIdList() {
        LinkedList<String> betIdList = new LinkedList();

        for (JSONBet b : bet) {
            if (b != null) {
                if (b.getSizeRemaining() > 0) {
                    betIdList.add(b.getBetId());
                }
            }
        }

        return betIdList;
    }

    public JSONBet getBet(int i) {
        return bet[i];
    }

    public Utils.BetTypeEnum getFirstBetType() {
        return bet[0].getBetType();
    }

    public boolean isFirstBetMatched() {
        return firstBetMatched;
    }

    public boolean isFirstBetFullyMatched() {
        boolean fullyMatched = false;

        // Requires exactly zero remaining, unlike the below-1 rule in setOrderStatus. With 0.5
        // left, green and red are triggered there, but this returns false.
        if (bet[0].getSizeRemaining() == 0) {
            fullyMatched = true;
        }

        return fullyMatched;
    }

    public Utils.BotTypeEnum getBotType() {
        return botType;
    }

    public void setBetSubmitted(int i) {
        bet[i].setSubmitted();
    }

    /**
     * Cancels each bet with any size remaining; fully matched bets are untouched.
     */
    public void cancelAllTestBets() {
        for (JSONBet b : bet) {
            if (b != null) {
                if (b.getSizeRemaining() > 0) {
                    b.cancelBet();
                }
            }
        }
    }

}//end class Transaction
