// Stand-in for the video app's bottom tab click action (z7k, printed as BottomTabClickAction), for the module's lookups.
import tv.danmaku.bili.khome.vm.HomeFrameViewModel;

public final class z7k implements HomeFrameViewModel.Action {
    public final int a;

    public z7k(int a) {
        this.a = a;
    }

    @Override
    public void applyTo(HomeFrameViewModel viewModel) {
        viewModel.selectTab(a);
    }

    @Override
    public String toString() {
        return "BottomTabClickAction(index=" + a + ")";
    }
}
